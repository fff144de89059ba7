import javax.microedition.lcdui.Canvas;

/**
 * The polling thread reads keys and steps a state machine. The states are 0 intro countdown, 1
 * title, 2 intro, 3 play, 4 win pause, 5 and 8 hops back to a state, 6 and 7 outro, 9
 * instructions, 10 level select.
 */
public class GameLoop implements Runnable {
	public LevelManager levelManager;
	public TutorialTable messages;
	/**
	 * Written by stop() on another thread and read by the run loop, so it must stay volatile.
	 */
	public volatile boolean stopped = false;
	public boolean carrying, placing, wonLevel;
	public boolean menuActive = false;
	public int screenState, timer, state, delay, selection, stepCounter, idleTicks, messageIndex, messageTimer;
	public int previousState, counter, maxLevel;
	public int optionCount = 4;
	public boolean messageShown = false, messagesEnabled = false, ready = false, warned = false;
	/**
	 * The number of state 0 ticks before the title; each tick sleeps at least 5 ms.
	 */
	public int introTimer = 73;
	private GameCanvas canvas;
	private Gridlock controller;

	public GameLoop(Gridlock controller, GameCanvas c) {
		this.controller = controller;
		canvas = c;
		levelManager = new LevelManager(this, canvas);
		messages = new TutorialTable(canvas.locale);
		canvas.game = this;
		state = 0;
		carrying = false;
		placing = true;
		// Idle ticks before the player idle animation; resetIdleTimer restores the same value.
		timer = 1500;
		// Ticks of the win pause in state 4; it is restored to 30 after each level loads.
		delay = 30;
	}

	public void start() {
		new Thread(this).start();
	}

	public void stop() {
		stopped = true;
	}

	public void shutdown() {
		stop();
	}

	// Respond to keys run through the physical keyboard
	public void handleKeys() {
		boolean keyDown = false, keyUp = false, keyLeft = false, keyRight = false, keyA = false, keyB = false, keySelect = false;
		boolean key4 = false, key5 = false, key6 = false, key7 = false, key9 = false;

		// The codes 9999 and 1111 act as B and select, and 32 works as fire like FIRE.
		switch (canvas.lastKey) {
		case Canvas.UP:
			keyUp = true;
			break;
		case Canvas.DOWN:
			keyDown = true;
			break;
		case Canvas.LEFT:
			keyLeft = true;
			break;
		case Canvas.RIGHT:
			keyRight = true;
			break;
		case 9999:
			keyB = true;
			break;
		case 1111:
			keySelect = true;
			break;
		case Canvas.FIRE:
			keyA = true;
			break;
		case 32:
			keyA = true;
			break;
		case Canvas.KEY_NUM4:
			key4 = true;
			break;
		case Canvas.KEY_NUM5:
			key5 = true;
			break;
		case Canvas.KEY_NUM6:
			key6 = true;
			break;
		case Canvas.KEY_NUM7:
			key7 = true;
			break;
		case Canvas.KEY_NUM9:
			key9 = true;
			break;
		}

		// Any press silences sound. Presses are then ignored in states 0, 2, 4, 6 and 8.
		if (canvas.keyState != 0) {
			SoundManager.stopSound();
			if (state != 0 && state != 2 && state != 6 && state != 4 && state != 8) {
				// nothing is handled until the first fire press
				if (!ready) {
					// only ready when the user presses fire
					if (keyA) {
						ready = true;
						previousState = state;
						state = 8;
					}
					return;
				}

				// If a menu is up
				if (menuActive) {
					// increase number of menu options where necessary
					optionCount = canvas.updateMenuItems();

					if (keyUp) {
						selection--;
						if (selection < 0) {
							selection = optionCount;
						}
					} else if (keyDown) {
						selection++;
						if (selection > optionCount) {
							selection = 0;
						}
					} else if (keyA || keySelect) {

						// menu selection
						if (state == 3) {
							// in-game menu
							if (selection == 0) {
								startGame();
							} else if (selection == 1) {
								levelManager.loadLevel(levelManager.currentLevel);
								state = 5;
								canvas.keyState = 0;
								menuActive = false;
							} else if (selection == 2) {
								previousState = state;
								showLevelSelect();
							} else if (selection == 3) {
								showInstructions(); // show the controls
							} else if (selection == 4) {
								canvas.soundOn = !canvas.soundOn;
							} else if (selection == 5) {
								controller.saveGame();
								controller.destroyApp(true);
								controller.notifyDestroyed();
								return;
							} else if (selection == 6) {
								menuActive = false;

								if (16 == 8) {
									previousState = state;
									state = 8;
									canvas.repaint();
									canvas.serviceRepaints();
								}
							}

						} else {
							// menu is from title, check for a save before starting
							if (controller.hasSave(controller.saveStoreName)) {
								if (selection == 0) {
									startGame();
								} else if (selection == 1) { // Load Game
									showLevelSelect();
								} else if (selection == 2) { // Instructions
									showInstructions();
								} else if (selection == 3) { // Toggle sound
									canvas.soundOn = !canvas.soundOn;
								} else if (selection == 4) { // Quit
									controller.saveGame();
									controller.destroyApp(true);
									controller.notifyDestroyed();
									return;

								} else if (selection == 5) { // Back
									menuActive = false;

									if (16 == 8) {
										previousState = state;
										state = 8;
										canvas.repaint();
										canvas.serviceRepaints();
									}
								}
							} else {
								if (selection == 0) {
									startGame();
								} else if (selection == 1) { // Instructions
									showInstructions();
								} else if (selection == 2) { // Toggle sound
									canvas.soundOn = !canvas.soundOn;
								} else if (selection == 3) { // Quit
									controller.saveGame();
									controller.destroyApp(true);
									controller.notifyDestroyed();
									return;
								} else if (selection == 4) { // Back
									menuActive = false;

									if (16 == 8) {
										previousState = state;
										state = 8;
										canvas.repaint();
										canvas.serviceRepaints();
									}
								}
							}
						}
					} else if (keyB) {
						// close the menu
						menuActive = false;

						if (16 == 8) {
							previousState = state;
							state = 8;
							canvas.repaint();
							canvas.serviceRepaints();
						}
					}
					// Clearing keyState consumes the press so the menu does not act again on the
					// next tick.
					canvas.keyState = 0;
					return;
				} // menuActive

				// If the player wants to load a menu
				if (keySelect && !menuActive && state != 9 && state != 10) {
					menuActive = true;
					selection = 0;
					canvas.keyState = 0;
					return;
				}

				if (state == 1) {
					// open the menu from the title screen
					if (keyA || keySelect) {
						menuActive = true;
						selection = 0;
					}
					canvas.keyState = 0;
				} else if (state == 3) {

					// level already won or the mover is still sliding
					if (wonLevel || canvas.levelSprites[levelManager.selected].sliding) {
						return;
					}

					// any key press resets the idle timer
					resetIdleTimer();

					// -----Up-----
					if (keyUp) {
						if (messageShown == false) {
							if (placing) {
								// move/place the player mover
								if (levelManager.tryMove(1, levelManager.selected)) {
									levelManager.resetHints(); // reset hint notifications
									levelManager.applyMove(1);
									checkCakes();
									checkHints();
								}
								// forget which movers this step moved
								levelManager.clearHistory();

								// if we hit something, clear the key
								if (levelManager.hasNeighbor(1)) {
									canvas.keyState = 0;
								}
							} else if (carrying) {
								// choose the next selectable block that way
								levelManager.selectNeighbor(1);
								canvas.keyState = 0;
							}
						} else {
							// move back if not on first message
							if (canvas.textBox.hasPreviousPage()) {
								canvas.textBox.previousPage();
								canvas.keyState = 0;
							}
						}
					} // -----/Up-----

					// -----Down-----
					else if (keyDown) {
						if (messageShown == false) {
							if (placing) {
								// move/place the player mover
								if (levelManager.tryMove(2, levelManager.selected)) {
									levelManager.resetHints(); // reset hint notifications
									levelManager.applyMove(2);
									checkCakes();
									checkHints();
								}
								// forget which movers this step moved
								levelManager.clearHistory();

								// if we hit something, clear the key
								if (levelManager.hasNeighbor(2)) {
									canvas.keyState = 0;
								}
							} else if (carrying) {
								// choose the next selectable block that way
								levelManager.selectNeighbor(2);
								canvas.keyState = 0;
							}
						} else {
							// move forward if there is a next message
							if (canvas.textBox.hasNextPage()) {
								canvas.textBox.nextPage();
								canvas.keyState = 0;
							}
						}
					} // -----/Down-----

					// -----Left-----
					else if (keyLeft) {
						if (messageShown == false) {
							if (placing) {
								// move/place the player mover
								if (levelManager.tryMove(3, levelManager.selected)) {
									levelManager.resetHints(); // reset hint notifications
									levelManager.applyMove(3);
									checkCakes();
									checkHints();
								}
								// forget which movers this step moved
								levelManager.clearHistory();

								// if we hit something, clear the key
								if (levelManager.hasNeighbor(3)) {
									canvas.keyState = 0;
								}
							} else if (carrying) {
								// choose the next selectable block that way
								levelManager.selectNeighbor(3);
								canvas.keyState = 0;
							}
						}
					} // -----/Left-----

					// -----Right-----
					else if (keyRight) {
						if (messageShown == false) {
							if (placing) {
								// move/place the player mover
								if (levelManager.tryMove(4, levelManager.selected)) {
									levelManager.resetHints(); // reset hint notifications
									levelManager.applyMove(4);
									checkCakes();
									checkHints();
								}
								// forget which movers this step moved
								levelManager.clearHistory();

								// if we hit something, clear the key
								if (levelManager.hasNeighbor(4)) {
									canvas.keyState = 0;
								}
							} else if (carrying) {
								// choose the next selectable block that way
								levelManager.selectNeighbor(4);
								canvas.keyState = 0;
							}
						}
					} // -----/Right-----

					/* Number keys: restart, reload, skip level and mover selection */
					else if (!keyA && !keyB) {
						// These reload a level and go through state 5, which routes back to play
						// via state 8.
						if (key4) {
							levelManager.endLevel(false);
							levelManager.loadLevel(levelManager.currentLevel);
							state = 5;
							canvas.keyState = 0;
						} else if (key5) {
							levelManager.loadLevel(levelManager.currentLevel);
							state = 5;
							canvas.keyState = 0;
						} else if (key6) {
							levelManager.endLevel(true);
							levelManager.loadLevel(levelManager.currentLevel);
							state = 5;
							canvas.keyState = 0;
						} else if (key7) {
							levelManager.selectNextMover(); // select next tractable mover
							canvas.keyState = 0;
						} else if (key9) {
							// The player is reselected only if it is selectable, and the cell
							// directions are recomputed for it.
							if (levelManager.findPlayer().selectable) {
								levelManager.selected = levelManager.playerIndex;
								levelManager.computeCellDirs();
							}
							canvas.keyState = 0;
						}
					}

					/* Fire switches between placing and carrying, or steps the text box */
					else {
						// Fire toggles between placing and carrying only when another mover
						// exists. Otherwise it pages the text box, and past the last page it
						// closes the message.
						if (messageShown == false && keyA) {

							// Set player to carry mover
							if (placing && levelManager.hasOtherMover) {
								carrying = true;
								placing = false;
								canvas.keyState = 0;
							} else if (carrying && levelManager.hasOtherMover) {
								placing = true;
								carrying = false;
								canvas.cellDirs = levelManager.computeCellDirs();
								canvas.keyState = 0;
							}
						} else {
							if (canvas.textBox.hasNextPage()) {
								canvas.textBox.nextPage();
							} else {
								messageShown = false;
								previousState = state;
								state = 8;
								canvas.repaint();
								canvas.serviceRepaints();
							}
						}
						canvas.keyState = 0;
						warned = false;
					} // -----/ab-----
				} // -----/game-----
				else if (state == 10) {
					// Level select shows a ten-entry window from levelMin to levelMax, which
					// scrolls to keep selectedLevel visible. Up stops at level 1.
					if (keyUp && canvas.selectedLevel > 1) {
						canvas.selectedLevel--;
						if (16 > 8) {
							if (canvas.selectedLevel < canvas.levelMin) {
								canvas.levelMin = canvas.selectedLevel;
								canvas.levelMax = canvas.selectedLevel + 9;
							}
						} else {
							if (canvas.selectedLevel < 1) {
								canvas.selectedLevel = levelManager.highestLevel;
							}
						}
					}
					if (keyDown) {
						if (16 > 8) {
							// Down stops at maxLevel. For example, moving to 12 with levelMin 2
							// sets the window to 3..12.
							if (canvas.selectedLevel < maxLevel) {
								canvas.selectedLevel++;
								if (canvas.selectedLevel > canvas.levelMin + 9) {
									canvas.levelMin = canvas.selectedLevel - 9;
									canvas.levelMax = canvas.selectedLevel;
								}
							}
						} else {
							canvas.selectedLevel++;
							if (canvas.selectedLevel >= levelManager.highestLevel) {
								canvas.selectedLevel = 1;
							}
						}
					}
					// Confirming loads the chosen level and returns to play through state 8.
					if (keyA || keySelect) {
						levelManager.currentLevel = canvas.selectedLevel;
						levelManager.loadLevel(canvas.selectedLevel);
						previousState = 3;
						state = 8;
					}
					if (keyB) {
						state = previousState;
						canvas.repaint();
						canvas.serviceRepaints();
						menuActive = true;
					}
					canvas.keyState = 0;
					canvas.repaint();
					canvas.serviceRepaints();
				} else if (state == 9) { // instructions
					if (keyRight || keyDown) {
						// move forward
						int lastSlide = (16 == 8 ? 7 : 8);
						counter++;

						if (counter < lastSlide) {
							canvas.loadInstructImage(counter);
						} else {
							state = previousState;
							canvas.repaint();
							canvas.serviceRepaints();
							menuActive = true;
						}
						canvas.repaint();
						canvas.serviceRepaints();
					} else if (keyLeft || keyUp) {
						// move back
						counter--;

						if (counter > 0) {
							canvas.loadInstructImage(counter);
						} else {
							state = previousState;
							canvas.repaint();
							canvas.serviceRepaints();
							menuActive = true;
						}
						canvas.repaint();
						canvas.serviceRepaints();
					} else if (keyB) {
						state = previousState;
						canvas.repaint();
						canvas.serviceRepaints();
						menuActive = true;
					}
					canvas.keyState = 0;
				} else if (state == 4) { // player won and waiting for keypress to move
									// onto the next level
					if (keyA) {
						levelManager.endLevel(true);
						levelManager.loadLevel(levelManager.currentLevel);
						state = 5;
						canvas.keyState = 0;
					}
				}
			}
		}
	}

	// Make the current sprite timeout if no activity
	public void updateIdleTimer() {
		// Every 1500 ticks outside screenState 21, the player sprite switches to an idle loop and
		// the count restarts.
		if (screenState != 21) {
			timer--;
			if (timer == 0) {
				timer = 1500;
				if (16 > 8) {
					canvas.levelSprites[levelManager.playerIndex].setLoop(1, 4);
				} else {
					canvas.levelSprites[levelManager.playerIndex].setLoop(1, 2);
				}
			}
		}
	}

	// Put the player sprite back on its standing loop once it stops sliding
	public void settleSprite() {
		if (screenState != 21) {
			// screenState 13 is set by showSelected and 14 by showPicked. Either returns the
			// player to loop 0 once it stops sliding.
			if (screenState == 13) // check if walking
			{
				if (!canvas.levelSprites[levelManager.playerIndex].sliding) // status
																	// check
				{
					canvas.levelSprites[levelManager.playerIndex].setLoop(0, 0);
				}
			} else if (screenState == 14) { // check if waiting
				if (!canvas.levelSprites[levelManager.playerIndex].sliding) // check if
																	// face
					// animation is
					// over
					canvas.levelSprites[levelManager.playerIndex].setLoop(0, 0);
			}
		}
	}

	// Rotate the current sprite to face the requested direction
	public void showSelected(int dir) {
		if (screenState != 21) {
			if (16 > 8) {
				if (dir == 1) {
					canvas.levelSprites[levelManager.playerIndex].setLoop(7, 8);
				}
				else if (dir == 2) {
					canvas.levelSprites[levelManager.playerIndex].setLoop(9, 10);
				}
				else if (dir == 3) {
					canvas.levelSprites[levelManager.playerIndex].setLoop(11, 12);
				}
				else if (dir == 4) {
					canvas.levelSprites[levelManager.playerIndex].setLoop(13, 14);
				}
			} else {
				if (dir == 1) {
					canvas.levelSprites[levelManager.playerIndex].setLoop(3, 4);
				}
				else if (dir == 2) {
					canvas.levelSprites[levelManager.playerIndex].setLoop(3, 4);
				}
				else if (dir == 3) {
					canvas.levelSprites[levelManager.playerIndex].setLoop(5, 6);
				}
				else if (dir == 4) {
					canvas.levelSprites[levelManager.playerIndex].setLoop(3, 4);
				}

			}
			screenState = 13;
		}
	}

	// Change the current sprite frame for a specific group/direction
	public void showPicked(int dir) {
		if (16 > 8)
		{
			if (dir == 1) {
				canvas.levelSprites[levelManager.playerIndex].setLoop(15, 18);
			} else if (dir == 2) {
				canvas.levelSprites[levelManager.playerIndex].setLoop(19, 20);
			} else if (dir == 3) {
				canvas.levelSprites[levelManager.playerIndex].setLoop(21, 24);
			} else if (dir == 4) {
				canvas.levelSprites[levelManager.playerIndex].setLoop(25, 28);
			}
		} else {
			if (dir == 1) {
				canvas.levelSprites[levelManager.playerIndex].setLoop(7, 7);
			} else if (dir == 2) {
				canvas.levelSprites[levelManager.playerIndex].setLoop(8, 8);
			} else if (dir == 3) {
				canvas.levelSprites[levelManager.playerIndex].setLoop(9, 9);
			} else if (dir == 4) {
				canvas.levelSprites[levelManager.playerIndex].setLoop(10, 10);
			}

		}
		screenState = 14;
		canvas.keyState = 0;
	}

	// Have the sprite does a dance, used when level won
	public void playWinAnimation() {
		// The guard on 15 starts the dance only once per win, and run skips idle updates while it
		// is 15.
		if (screenState != 15) {
			if (16 > 8) {
				canvas.levelSprites[levelManager.playerIndex].setLoop(5, 6);
			} else {
				canvas.levelSprites[levelManager.playerIndex].setLoop(3, 4);
			}
			screenState = 15;
		}
	}

	// Restart the idle timer
	public void resetIdleTimer() {
		timer = 1500;
	}

	// Check for win condition
	public void checkWin() {
		// A message is showing
		if (messageShown || wonLevel) {
			return;
		}
		if (levelManager.getMover(0).locked || levelManager.getMover(0).hidden) {
			return;
		}

		// check if the player mover shares mover 0's position
		int playerX = levelManager.getMover(0).x;
		int moverX = levelManager.getMover(levelManager.playerIndex).x;
		int playerY = levelManager.getMover(0).y;
		int moverY = levelManager.getMover(levelManager.playerIndex).y;
		if (playerX == moverX && playerY == moverY) {
			// only once the sprite has stopped sliding
			if (!(canvas.levelSprites[levelManager.playerIndex].sliding)) {

				// The win sound plays only below level 58.
				if (levelManager.currentLevel < 58) {
					canvas.playSound(1);
				}
				playWinAnimation();
				wonLevel = true;
				// State 4 starts the delay countdown in run before the next level loads.
				state = 4;
			}
		}
	}

	// Step the waiting sprite's frames every third tick
	public void animateWaiting() {
		// After idleTicks runs out, the door sprite advances one frame every third tick until
		// frame 5, so 0 to 5 takes 15 ticks.
		if (!levelManager.cakesActive && !levelManager.findDoor().locked) {
			int currentFrame = canvas.levelSprites[levelManager.doorIndex].frame;

			if (((16 > 8) && currentFrame < 5) || ((16 == 8) && currentFrame < 4)) {
				if (idleTicks > 0) {
					idleTicks--;
				} else {
					stepCounter++;
					if (stepCounter == 3) {
						stepCounter = 0;
						currentFrame++;
						canvas.levelSprites[levelManager.doorIndex].setFrame(currentFrame);
					}
				}
			}
		}
	}

	/**
	 * Shows the cakes notice when the player stands on the unlocked door while cakes are still
	 * pending.
	 */
	public void checkCakes() {
		Mover currentMover = levelManager.findDoor();
		if (!currentMover.locked) {
			if (levelManager.cakesPending) {
				Mover playerMover = levelManager.findPlayer();
				if (playerMover.x == currentMover.x && playerMover.y == currentMover.y) {
					// show the notice only if no message is up
					if (!messageShown) {
						messageShown = true;

						canvas.showTextBox("You need to pick up all the cakes to leave!!");
					}
				}
			}
		}
	}

	/**
	 * Runs after each successful move, so messageTimer counts moves. A hint at the player's cell
	 * shows it and resets the timer to that hint's order. Otherwise the current title is shown
	 * once the count hits exactly 0, unless warned.
	 */
	public void checkHints() {
		if (messagesEnabled) {
			// check if a hint was triggered
			Mover playerMover = levelManager.findPlayer();
			messageIndex = messages.findIndex(levelManager.currentLevel, playerMover.x, playerMover.y);
			messageTimer--;

			if (messageIndex > -1) {
				messageShown = true;
				String message = messages.getTitleAt(messageIndex);
				canvas.showTextBox(message);
				messageTimer = messages.getOrder(messageIndex);
			} else {
				if (messageTimer == 0 && !warned) {
					messageShown = true;
					String message = messages.currentTitle;
					canvas.showTextBox(message);
					messageTimer = messages.lastOrder;
				}
			}
		}
	}

	/**
	 * Each pass sleeps, reads keys, then steps one state. State 8 spends one pass switching back
	 * to previousState without repainting.
	 */
	public void run() {
		while (!stopped) {
			// slow down a bit
			try {
				// An interrupted sleep only shortens the pause.
				Thread.sleep(5);
			} catch (Exception ex) {

			}

			// get key app input
			handleKeys();

			// Wait for the user to press a button
			if (!ready) {
				System.out.println("run:nospace");
				continue;
			}

			// While the menu is up, game state does not advance.
			if (menuActive) {
				canvas.repaint();
				canvas.serviceRepaints();
				continue;
			} else if (state == 0) {
				canvas.repaint();
				canvas.serviceRepaints();
				introTimer--;
				if (introTimer == 0) {
					// The save is read once the intro countdown ends, and maxLevel takes its
					// highest level.
					if (controller.storeExists(controller.saveStoreName)) {
						controller.loadGame();
						maxLevel = levelManager.highestLevel;
					}
					canvas.stepTitle();
					state = 1;
				}
				continue;
			} else if (state == 1) // Step the title screen
			{
				canvas.stepTitle();
				canvas.repaint();
				canvas.serviceRepaints();
				continue;
			} else if (state == 2) // Step the intro screen
			{
				canvas.stepIntro();
				canvas.repaint();
				canvas.serviceRepaints();
				continue;
			} else if (state == 5) { // Return to the game state
				previousState = 3;
				state = 8;
				canvas.repaint();
				canvas.serviceRepaints();
				continue;
			} else if (state == 3) // Step the game
			{
				if (screenState != 15) {
					updateIdleTimer();
					settleSprite();
					if (!messageShown) {
						animateWaiting();
					}
				}
				if (carrying) {
					canvas.scrollRow++;
					if (canvas.scrollRow >= 4) {
						canvas.scrollRow = 0;
					}
				}
				checkWin(); // check for end of level condition
				canvas.repaint();
				canvas.serviceRepaints();
				continue;
			} else if (state == 4) { // win level pause
				delay--;
				if (delay == 0) {
					levelManager.endLevel(true);
					if (!levelManager.isGameComplete()) {
						levelManager.loadLevel(levelManager.currentLevel);
						state = 5;
						// Saves only when currentLevel now exceeds the stored highest level.
						if ((levelManager.currentLevel) > levelManager.highestLevel) {
							controller.saveGame();
						}
						delay = 30;
					} else {
						System.out.println("LOADING GAME OVER GRAPHICS!!");
						canvas.loadMenuSprites();
						state = 6;
						SoundManager.stopSound();
					}
					canvas.keyState = 0;
				}
				canvas.repaint();
				canvas.serviceRepaints();
				continue;
			} else if (state == 6) {
				canvas.repaint();
				canvas.serviceRepaints();
				state = 7;
				continue;
			} else if (state == 7) {
				canvas.stepOutro();
				canvas.repaint();
				canvas.serviceRepaints();
				continue;
			} else if (state == 8) { // return to the previous state
				state = previousState;
			}
		}
	}

	public void startGame() {
		levelManager.currentLevel = 1;
		// From the outro or from play, the background is not reset. Both paths start at level 1 in
		// the intro state.
		if (state == 7 || state == 3) {
			canvas.introState = 0;
			canvas.loadIntroSprites();
			state = 2;
		} else {
			canvas.introState = 0;
			canvas.resetBackground();
			canvas.loadIntroSprites();
			state = 2;
		}
		menuActive = false;
	}

	/**
	 * Refreshes maxLevel from the save if one exists; otherwise the previous value stays. The
	 * window shows up to ten levels ending at maxLevel, for example 5..14 for 14, and selection
	 * starts at maxLevel.
	 */
	public void showLevelSelect() {
		if (controller.storeExists(controller.saveStoreName)) {
			controller.loadGame();
			maxLevel = levelManager.highestLevel;
		}

		if (16 == 8) {
			if (maxLevel > 3) {
				canvas.levelMin = maxLevel - 3;
				canvas.levelMax = maxLevel;
			} else {
				canvas.levelMin = 1;
				canvas.levelMax = maxLevel;
			}
		} else {
			if (maxLevel > 9) {
				canvas.levelMin = maxLevel - 9;
				canvas.levelMax = maxLevel;
			} else {
				canvas.levelMin = 1;
				canvas.levelMax = maxLevel;
			}
		}

		canvas.selectedLevel = maxLevel;
		previousState = state;
		state = 10;
		menuActive = false;

		canvas.repaint();
		canvas.serviceRepaints();
	}

	// Controls/Instructions screen
	public void showInstructions() {
		// previousState lets B, or stepping past either end, return here with the menu reopened.
		previousState = state;
		state = 9;
		counter = 1;
		canvas.loadInstructImage(counter);
		menuActive = false;
		canvas.repaint();
		canvas.serviceRepaints();
	}
}
