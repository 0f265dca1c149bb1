/*
 * PlayerActor drives one actor through a per-tick state machine in reset. It branches first on
 * state and then on the current command, and each command is shown as an animation chosen by
 * commandToFrame. Most commands play to their last frame and then chain to another: 30/31 go to 4,
 * 4 to 5, 5 and 3 to 0, and 40 to 0. A hit with no hp left goes to 6, which holds its last frame.
 * While idle in state 0, a countdown periodically picks a random movement type and next command,
 * and state 2 walks toward the target set by setBounds.
 */
package unnamed;

public final class PlayerActor extends Actor implements PlayerStats {
	private int resetValue	= 20;
	private int counter		= resetValue;
	
	public PlayerActor(byte side, GameScreen stage) {
		// The superclass always receives side 0 whatever the argument, so view() resolves to the
		// screen's enemySprite.
		super((byte) 0, stage);
		byte[] commands = { 0, 1, 37, 40, 3, 4, 5, 6, 32, 33, 30, 31 };
	}

	private void resetCounter() {
		counter = resetValue;
	}

	/**
	 * Commands 1 and 37 share animation 1, 30/31 share 8 and 32/33 share 7. Any unlisted command
	 * falls back to animation 0.
	 */
	private static byte commandToFrame(byte command) {
		switch (command) {
			case 0 :
				return 0;
			case 1 :
			case 37 :
				return 1;
			case 3 :
				return 3;
			case 4 :
				return 4;
			case 5 :
				return 5;
			case 6 :
				return 6;
			case 30 :
			case 31 :
				return 8;
			case 32 :
			case 33 :
				return 7;
			case 40 :
				return 2;
		}
		return 0;
	}

	/**
	 * Frame is always reset, but setAnimation, and with it the skip flag, runs only when the
	 * mapped animation changes. Reissuing a command with the same animation therefore just
	 * restarts it at frame 0.
	 */
	public final void setCommand(byte command) {
		this.command = command;
		frame = 0;
		if (animation != commandToFrame(command)) {
			setAnimation(commandToFrame(command));
			frame = 0;
		}
	}

	public final void reset() {
		switch (state) {
			case 0 :
			case 1 :
			case 11 :
				switch (command) {
					case 0 :
						// Only state 0 makes idle decisions. The counter starts at 20 and falls by
						// one per tick, so a decision happens on every 21st idle tick, and the
						// counter is then refilled.
						if (state == 0) {
							boolean attack = false;
							if (counter == 0) {
								resetCounter();
								attack = true;
							} else {
								counter--;
							}

							if (attack) {
								// When facing mode 2, movement types 0–4 are drawn; otherwise
								// types 3–7 are drawn.
								if (mode == 2) {
									attackType = Math.abs(screen.random.nextInt()) % 5;
								} else {
									attackType = Math.abs(screen.random.nextInt()) % 5 + 3;
								}
								// Values 0–9 (10%) pick command 40, 10–19 (10%) command 0, 20–39
								// (20%) command 1, and the remaining 60% command 37.
								int nextCommand	= Math.abs(screen.random.nextInt() % 100);
								if (nextCommand < 10) {
									setCommand((byte) 40);
								} else if (nextCommand < 20) {
									setCommand((byte) 0);
								} else if (nextCommand < 40) {
									setCommand((byte) 1);
								} else {
									setCommand((byte) 37);
								}
							}
						}
						syncMode();
						// falls through to advance the frame
					default :
						advanceFrame();
						break;

					case 1 :
						if (frame == view().frameCount() - 1) {
							setCommand((byte) 0);
						} else {
							// Types 0–2 step one unit left and types 5–7 one unit right. Types 0,
							// 4 and 7 also step down, and 1, 3 and 5 step up. Each step happens
							// only if the matching screen check at the current position passes.
							switch (attackType) {
								case 0 :
									if (screen.canRetreatAt(posX,posY)) {
										moveX( -1);
									}
									if (screen.canDescendAt(posX,posY)) {
										moveY(1);
									}
									break;
								case 1 :
									if (screen.canRetreatAt(posX,posY)) {
										moveX( -1);
									}
									if (screen.canClimbAt(posX,posY)) {
										moveY( -1);
									}
									break;
								case 2 :
									if (screen.canRetreatAt(posX,posY)) {
										moveX( -1);
									}
									break;
								case 3 :
									if (screen.canClimbAt(posX,posY)) {
										moveY( -1);
									}
									break;
								case 4 :
									if (screen.canDescendAt(posX,posY)) {
										moveY(1);
									}
									break;
								case 5 :
									if (screen.canAdvanceAt(posX,posY)) {
										moveX(1);
									}
									if (screen.canClimbAt(posX,posY)) {
										moveY( -1);
									}
									break;
								case 6 :
									if (screen.canAdvanceAt(posX,posY)) {
										moveX(1);
									}
									break;
								case 7 :
									if (screen.canAdvanceAt(posX,posY)) {
										moveX(1);
									}
									if (screen.canDescendAt(posX,posY)) {
										moveY(1);
									}
									break;
							}
							advanceFrame();
						}
						syncMode();
						break;

					case 3 :
						if (hp <= 0) {
							// When hp is spent, a stored extra life revives the actor and calls
							// screen.idle(). Otherwise the animation plays out and then chains to
							// command 6.
							if (useExtraLife()) {
								screen.idle();
							} else if (frame == view().frameCount() - 1) {
								setCommand((byte) 6);
							} else {
								advanceFrame();
							}
						} else if (frame == view().frameCount() - 1) {
							setCommand((byte) 0);
						} else {
							advanceFrame();
						}
						break;

					case 4 :
						switch (frame) {
							case 2 :
							case 3 :
							case 4 :
								// During frames 2–4, the actor slides 2 units per tick away from
								// its facing side, but only while its screen x stays within 30 to
								// 146.
								if (mode == 0) {
									if (getScreenX() > 30) {
										posX -= 2;
									}
								} else if (mode == 2) {
									if (getScreenX() < 146) {
										posX += 2;
									}
								}
								break;
						}
						if (hp <= 0) {
							if (useExtraLife()) {
								screen.idle();
							} else if (frame == view().frameCount() - 1) {
								setCommand((byte) 6);
							} else {
								advanceFrame();
							}
						} else if (frame == view().frameCount() - 1) {
							setCommand((byte) 5);
						} else {
							advanceFrame();
						}
						break;

					case 5 :
						if (frame == view().frameCount() - 1) {
							setCommand((byte) 0);
						} else {
							advanceFrame();
						}
						syncMode();
						break;

					case 6 :
						// Command 6 stops on its last frame and never wraps around.
						if (frame != view().frameCount() - 1) {
							advanceFrame();
						}
						syncMode();
						break;

					case 22 :
						if (hp <= 0) {
							if (frame == view().frameCount() - 1) {
								setCommand((byte) 6);
							} else {
								advanceFrame();
							}
							break;
						}
						if (frame == view().frameCount() - 1) {
							setCommand((byte) 5);
						} else {
							advanceFrame();
						}
						syncMode();
						break;

					case 30 :
					case 31 :
						if (frame == view().frameCount() - 1) {
							setCommand((byte) 4);
						} else {
							advanceFrame();
						}
						syncMode();
						break;

					case 32 :
						// With pauseDuration 60, the countdown takes 60 ticks, and the 61st tick
						// switches to command 33, returns to state 1 and refills the timer.
						if (pauseTimer > 0) {
							pauseTimer--;
						} else {
							setCommand((byte) 33);
							state = 1;
							pauseTimer = pauseDuration;
						}
						syncMode();
						break;

					case 33 :
						advanceFrame();
						break;

					case 37 :
						advanceFrame();
						syncMode();
						break;

					case 40 :
						if (frame == view().frameCount() - 1) {
							resetCounter();
							setCommand((byte) 0);
						} else if (frame < view().frameCount() - 1) {
							advanceFrame();
						}
						syncMode();
						break;
				}
				syncMode();
				break;

			case 2 :
				// The first tick in state 2 only switches to command 1. After that, x and y each
				// move one unit per tick toward the target, and facing follows the x direction. On
				// arrival the actor goes to state 1 with command 0.
				if (command != 1) {
					setCommand((byte) 1);
				} else {
					if (posX < targetX) {
						posX++;
						setDirection((byte) 0);
					} else if (posX > targetX) {
						posX--;
						setDirection((byte) 2);
					}
					if (posY < targetY) {
						posY++;
					} else if (posY > targetY) {
						posY--;
					}
					if (posX == targetX && posY == targetY) {
						state = 1;
						setCommand((byte) 0);
					}
					advanceFrame();
				}
				syncMode();
				break;

			case 3 :
				if (command == 35) {
					advanceFrame();
					if (frame == view().frameCount() - 1) {
						state = 1;
						setCommand((byte) 0);
					}
				} else {
					setCommand((byte) 35);
				}
				break;

			case 4 :
				if (command != 0) {
					if (frame == view().frameCount() - 1) {
						setState(1);
						setCommand((byte) 0);
					} else {
						advanceFrame();
					}
				}
				break;

			case 5 :
				// The first tick forces command 0. On the last frame, state 1 is set, but
				// advanceFrame still runs that same tick and wraps the frame to 0.
				if (command != 0) {
					setCommand((byte) 0);
				} else {
					if (frame == view().frameCount() - 1) {
						state = 1;
					}
					advanceFrame();
				}
				break;
		}
	}

	public final byte chooseCommand() {
		// The roll is 0–99: below 60 gives command 40, 60–79 gives 0, and 80 and above gives 1.
		int action = Math.abs(screen.random.nextInt() % 100);
		if (action < 60) {
			return 40;
		}
		if (action < 80) {
			return 0;
		}
		return 1;
	}
}
