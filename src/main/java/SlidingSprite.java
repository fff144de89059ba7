/*
 * Sprite that can glide toward a target and cycle animation frames, with mode choosing which: 10
 * slides, 11 animates and 12 does both, while other modes jump and stay on one frame. Both the
 * slide step and the frame step happen inside paint, so they advance once per painted frame, and
 * the slide advances even while the sprite is hidden.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SlidingSprite extends Sprite {

    public boolean sliding;
    public boolean movingLeft;
    public boolean movingUp;

    public int startX, startY;
    public int targetX, targetY;

    public int mode;

    public int stepDelay;
    public int stepCounter;

    public int loopStart;
    public int loopEnd;

    public int speed = 1;

    public SlidingSprite(Image image, int frameCount) {
        super(image, frameCount);
    }

    public SlidingSprite(Image image, int frameCount, int mode) {
        super(image, frameCount);
        this.mode = mode;
        this.stepDelay = 1;
        this.stepCounter = 1;
    }

    /**
     * stepCounter starts equal to stepDelay, so the first frame change comes after cycleTime
     * paints.
     */
    public SlidingSprite(Image image, int frameCount, int mode, int cycleTime) {
        super(image, frameCount);

        this.mode = mode;
        this.stepDelay = cycleTime;
        this.stepCounter = cycleTime;
    }

    public SlidingSprite(Image spriteSheet, int offsetX, int offsetY, int cellWidth, int cellHeight, int cycleTime, int mode) {
        super(spriteSheet, offsetX, offsetY, cellWidth, cellHeight);

        this.mode = mode;
        this.stepDelay = cycleTime;
        this.stepCounter = cycleTime;
    }

    /**
     * Direction is fixed here from the start position; paint then clamps each axis at the target.
     * An axis already at its target counts as moving right or down and is clamped back on the
     * first step.
     */
    public void moveTo(int x, int y) {

        // modes 10 and 12 slide towards the target, the others jump there
        if (mode != 12 && mode != 10) {
            this.x = x;
            this.y = y;
        } else {
            sliding = true;
            startX = this.x;
            startY = this.y;
            targetX = x;
            targetY = y;

            if (this.x > targetX) {
                movingLeft = true;
            } else {
                movingLeft = false;
            }
            if (this.y > targetY) {
                movingUp = true;
            } else {
                movingUp = false;
            }
        }
    }

    /**
     * Jumps to loopStart at once, not at the next frame step.
     */
    public void setLoop(int start, int end) {
        loopStart = start;
        frame = loopStart;
        loopEnd = end;
    }

    /**
     * Slide example: x 0, target 5, speed 2 gives 2, 4, then 5 clamped; the next paint sees the
     * target reached and clears sliding. Frame example: loop 2 to 4 with stepDelay 3 steps 2, 3,
     * 4, 2 once every 3 paints.
     */
    public void paint(Graphics g, int offsetX, int offsetY) {

        if (sliding) {

            if (x == targetX && y == targetY) {
                sliding = false;
            } else {
                if (movingLeft) {
                    x -= speed;
                    if (x <= targetX) {
                        x = targetX;
                    }
                } else {

                    x += speed;
                    if (x >= targetX) {
                        x = targetX;
                    }
                }
                if (movingUp) {
                    y -= speed;
                    if (y <= targetY) {
                        y = targetY;
                    }
                } else {
                    y += speed;
                    if (y >= targetY) {
                        y = targetY;
                    }
                }
            }
        }

        if (visible) {

            // modes 11 and 12 cycle through the loop frames
            if (mode == 12 || mode == 11) {
                stepCounter--;

                if (stepCounter == 0) {
                    stepCounter = stepDelay;
                    setFrame(frame + 1);
                    if (frame > loopEnd) {
                        setFrame(loopStart);
                    }
                }
            }

            // Uses setClip, replacing the caller's clip rather than narrowing it, and leaves it
            // set afterwards; 8 pixel cells get one extra pixel each way.
            if (cellWidth == 8) {
                g.setClip(offsetX + x, offsetY + y, cellWidth + 1, cellHeight + 1);
            } else {
                g.setClip(offsetX + x, offsetY + y, cellWidth, cellHeight);
            }
            g.drawImage(image, offsetX + x + this.offsetX, offsetY + y + this.offsetY, Graphics.LEFT | Graphics.TOP);
        }

    }
}
