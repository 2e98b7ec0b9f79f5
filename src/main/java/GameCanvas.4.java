import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
	static int gameMode;
	static int cameraX;
	static int cameraX2;
	static int cameraY;
	static Layer[] panels;
	public static Stage[] sprites;
	public static Stage currentSprite;
	static short[] offsets;
	static short[] indices;
	static Actor[] robots;
	public static int backgroundWidth;
	public static String[] labels;
	static boolean[] keyPressed;
	static int tickCount;
	static boolean curtainClosing;
	static int level;
	static int resultType;
	static int camX;
	static int curtain;
	static int clientAnimId;
	private static int[] selectedIndices;
	static boolean dialogOpen;
	static int dialogIndex;
	static int dialogStride;
	static short[][] bonusTable;
	static int cursorX;
	static int fillRed;
	static int fillGreen;
	static int fillBlue;
	static boolean clearPending;
	static int timer;
	static short[][] tileLayerA;
	static int cursorY;
	private static int waveIndex;
	private static int stepCounter;
	private static int groupCounter;
	private static boolean canSpawn;
	static boolean confirmPending;
	static boolean dirty;
	static boolean busy;
	static short[][] collisionMap;
	static boolean[] menuKeys;
	static int roundIndex;
	private static int cursorX2;
	private static short[] levelBars;
	private static int idleTimer;
	private static int keyMask;
	static boolean inputDisabled;
	static Actor cursorSprite;
	static boolean[] blinkFlags;
	static Graphics graphics;

	private static int lineBonus;
	private static int hpBonus;
	private static int comboBonus;
	private static int score;
	private static Image[] numberImages;
	private static Image gangImage;
	private static SaveStore ranking;
	private static int comboCount;
	static int baseOffset;

	// Counts consecutive hits by the same side; remembers the longest streak of player 2.
	static void trackStreak(Actor actor) {
		// comboCount is 0 before any hit, then 1 or 2 for the side that hit last.
		if (comboCount == 0) {
			Actor.stats[22]++;
			if (actor == Actor.player1)
				comboCount = 1;
			else
				comboCount = 2;
		} else if ((comboCount == 1 && actor == Actor.player1)
				|| (comboCount == 2 && actor == Actor.player2)) {
				Actor.stats[22]++;
		} else if (actor == Actor.player1) {
			comboCount = 1;
		} else
			comboCount = 2;
		// cursorY is the value shown first on the results screen.
		if (actor == Actor.player2 && Actor.stats[22] > cursorY)
			cursorY = Actor.stats[22];
	}

	static void resetBonuses() {
		lineBonus = 0;
		hpBonus = 0;
		comboBonus = 0;
	}

	private void drawResults() {
		paintScene(graphics);
		drawHud();
		panels[15].sprite = sprites[15];
		panels[15].draw(0, 8, 120, 278, false, false);
		drawNumber(numberImages[0], cursorY, 200, 186, 1, 1, graphics);
		drawNumber(numberImages[0], hpBonus, 200, 206, 1, 1, graphics);
		drawNumber(numberImages[0], comboBonus, 200, 226, 1, 1, graphics);
		drawNumber(numberImages[0], score, 200, 256, 1, 1, graphics);
		drawFooter(graphics, (byte) 0, (byte) -1, 0);
		// The last round has roundIndex 5, so selectedIndices needs at least six entries.
		if (isKeyHeld(65536) || isKeyHeld(1048576) || isKeyHeld(512)) {
			if (roundIndex == 5) {
				// A score is stored only with key flag 4 set and a positive score.
				if (hasKey(4) && score > 0)
					ranking.saveScore(score, level);
				changeScene(101);
				return;
			}
			roundIndex++;
			releaseImages2();
			clientAnimId = selectedIndices[roundIndex];
			changeScene(9);
		}
	}

	private void updateWaves() {
		tickRound();
		if (keyPressed[0] && keyPressed[1] && !confirmPending) {
			resetCombo();
			changeScene(65);
			idleTimer = 0;
		}
		if (confirmPending) {
			// Each tileLayerA row is {ticks between spawns, spawns in the wave}. With {3,2}, three
			// ticks block spawning, the fourth allows one, and this repeats twice before moving
			// on.
			if (waveIndex < tileLayerA.length) {
				if (groupCounter < tileLayerA[waveIndex][1]) {
					if (stepCounter < tileLayerA[waveIndex][0]) {
						stepCounter++;
						canSpawn = false;
					} else {
						canSpawn = true;
						stepCounter = 0;
						groupCounter++;
					}
				} else {
					waveIndex++;
					stepCounter = 0;
					groupCounter = 0;
					if (waveIndex >= tileLayerA.length) {
						confirmPending = false;
						canSpawn = true;
					}
				}
			}
			// Rechecked because waveIndex may have just reached tileLayerA.length. collisionMap
			// needs a row for every wave index.
			if (confirmPending) {
				clearPending = true;
				fillRed = collisionMap[waveIndex][0];
				fillGreen = collisionMap[waveIndex][1];
				fillBlue = collisionMap[waveIndex][2];
			}
		}
	}

	private static void checkRoundResult() {
		switch (resultType) {
			case 0:
				if ((Actor.isHoldingA(Actor.player1)) && Actor.player1.animFinished) {
					Actor.enabled = false;
					// Division happens before multiplication, so the bonus drops in steps of 5 per
					// whole 12 units. A difference of 120 or 125 both give 500 - 50 = 450.
					hpBonus += 500 - (Actor.stageWidth - Actor.stats[8]) / 12 * 5 ;
					comboBonus += Actor.stats[0];
					playMusic(1, 1);
				}
				break;
			case 1:
				if ((Actor.isHoldingA(Actor.player2)) && Actor.player2.animFinished) {
					Actor.enabled = false;
					playMusic(2, 1);
				}
				break;
			case 2:
				if ((Actor.isHoldingB(Actor.player2)) && Actor.player2.animFinished && (Actor.isHoldingB(Actor.player1))
						&& Actor.player1.animFinished)
					Actor.enabled = false;
				break;
			case 3:
				if ((Actor.isHoldingA(Actor.player1)) && Actor.player1.animFinished) {
					Actor.enabled = false;
					}
				break;
			case 4:
				if ((Actor.isHoldingB(Actor.player1)) && Actor.player1.animFinished) {
					Actor.enabled = false;
				}
				break;
			default:
				break;
		}
	}

	private static void tickRound() {
		if (hasKey(2))
			;
		else if (!inputDisabled && !hasKey(64) && (gameMode == 10)) {
			// Counts down once per tick; at zero the round is decided once, because inputDisabled
			// then blocks this branch.
			if (--cursorX <= 0) {
				cursorX = 0;
				// Equal stats[0] and stats[1] is a draw. dirty stops updateEndPhase from counting
				// stats[10]. stats[15] and stats[16] hold round wins per side.
				if (Actor.stats[0] == Actor.stats[1]) {
					dirty = true;
					resultType = 2;
				} else if (Actor.stats[0] >= Actor.stats[1]) {
					resultType = 0;
					Actor.stats[15]++;
				} else if (Actor.stats[0] < Actor.stats[1]) {
					resultType = 1;
					Actor.stats[16]++;
				}
				confirmPending = false;
				inputDisabled = true;
			}
		}
	}

	static void startLevel() {
		inputDisabled = true;
		confirmPending = true;
		waveIndex = 0;
		stepCounter = 0;
		groupCounter = 0;
		canSpawn = true;
	}

	static boolean isSpawnReady() {
		// Outside a wave sequence, spawning is never held back.
		if (confirmPending)
			return canSpawn;
		return true;
	}

	// align: 0 = left, 1 = right, 2 = centered; leaves the end position in cursorX2.
	private static void drawNumber(Image image, int value, int x, int y,
			int gap, int align, Graphics g) {
		int digitWidth = image.getWidth() / 10;
		int height = image.getHeight();
		String text = Integer.toString(value);
		if (align == 0) {
			for (int pos = 0; pos < text.length(); pos++) {
				int digit = text.charAt(pos) - 48;
				g.setClip(x, y, digitWidth, height);
				g.drawImage(image, x + -digit * digitWidth, y, 0);
				x += digitWidth + gap;
			}
		} else if (align == 1) {
			// Right alignment walks from the last digit leftwards, so x is the right edge and
			// cursorX2 ends one gap left of the first digit.
			for (int pos = text.length() - 1; pos >= 0; pos--) {
				int digitX = x - digitWidth;
				int digit = text.charAt(pos) - 48;
				g.setClip(digitX, y, digitWidth, height);
				g.drawImage(image, digitX + -digit * digitWidth, y, 0);
				x = digitX - gap;
			}
		} else if (align == 2) {

			// Centering uses the digit widths only; gaps are not included in the half-width.
			x -= (text.length() * digitWidth) / 2;
			for (int pos = 0; pos < text.length(); pos++) {
				int digit = text.charAt(pos) - 48;
				g.setClip(x, y, digitWidth, height);
				g.drawImage(image, x + -digit * digitWidth, y, 0);
				x += digitWidth + gap;
			}
		}
		cursorX2 = x;
		// Restores the full 240x320 clip so later drawing is not limited to the last digit cell.
		g.setClip(0, 0, 240, 320);
	}

	private static void resetCurtain() {
		curtain = 160;
		menuKeys = new boolean[2];
	}

	private static void closeCurtain() {
		if (curtain <= 0)
			changeScene(62);
		else
			curtain -= 15 + camX*2;
	}

	private static void drawCurtain() {
		graphics.setColor(0);
		// Two bars, each curtain pixels tall. At 160 they cover the whole 320-pixel screen.
		graphics.fillRect(0, 0, 240, curtain);
		graphics.fillRect(0, 320 - curtain, 240, curtain);
	}

	private static boolean shouldContinue() {
		// Returns false only when flags 8, 32 and 16 are all clear and player 2 has two round
		// wins.
		if (!hasKey(8) && !hasKey(32)
				&& (Actor.stats[15] >= 2 || Actor.stats[16] >= 2)
				&& !hasKey(16) && Actor.stats[16] >= 2)
			return false;
		return true;
	}

	private void updateEndPhase() {
		// The bars grow 15 px per tick until each is at least 320 tall.
		if (curtain >= 320) {
			if (!dirty)
				Actor.stats[10]++;
			// A side needs two round wins; until then a fresh round is set up.
			if (Actor.stats[15] < 2 && Actor.stats[16] < 2) {
				resetInputState();
				resetGame();
				initLevel();
				initGauges();
				resetCurtain();
				changeScene(61);
				return;
			}
			stopMusic();
			if (hasKey(16)) {
				if (Actor.stats[15] >= 2)
					ranking.setWins(ranking.getWins() + 1);
				else if (Actor.stats[16] >= 2)
					ranking.setLosses(ranking.getLosses() + 1);
				ranking.save();
				return;
			}
			if (Actor.stats[15] >= 2) {
				if (roundIndex == 5) {
					changeScene(101);
					System.out.println("通关");
					return;
				}
				roundIndex++;
				releaseImages2();
				clientAnimId = selectedIndices[roundIndex];
				changeScene(9);
			}
		} else {
			curtain += 15 ;
		}
	}

	private static void drawBlackBars() {
		graphics.setColor(0);
		graphics.fillRect(0, 0, 240, curtain);
		graphics.fillRect(0, 320 - curtain, 240, curtain);
	}

	static void updatePlayerA() {
		Actor.player1.state = 39;
		switch (Actor.player1.kind) {
			case 0 :
				// Positions are fixed-point with 8 fraction bits. This places player 1 350 px
				// right of cameraX2.
				Actor.player1.xPos  = (cameraX2 + 240 + 110) << 8;
				Actor.player1.flipX = true;
				break;
			case 1 :
				Actor.player1.flipX = false;
				break;
			case 2 :
				Actor.player1.flipX = false;
				break;
			case 3 :
				Actor.player1.flipX = false;
				break;
			case 4 :
				Actor.player1.flipX = false;
				break;
			case 5 :
				Actor.player1.flipX = false;
				Actor.create(11, 4, Actor.player1.xPos, Actor.player1.yPos, Actor.player1.flipX);
				break;
			default :
				break;
		}
		Actor.setIdle(Actor.player1);
	}

	static void updatePlayerB() {
		Actor.player2.state = 39;
		switch (Actor.player2.kind) {
			case 0 :
				Actor.player2.xPos  = (cameraX2 - 110) << 8;
				Actor.player2.flipX = false;
				break;
			case 1 :
				Actor.player2.flipX = true;
				break;
			case 2 :
				Actor.player2.flipX = true;
				break;
			case 3 :
				Actor.player2.flipX = true;
				break;
			case 4 :
				Actor.player2.flipX = true;
				break;
			case 5 :
				Actor.player2.flipX = true;
				Actor.create(11, 4, Actor.player2.xPos, Actor.player2.yPos, Actor.player2.flipX);
				break;
			default :
				break;
		}
		Actor.setIdle(Actor.player2);
	}

	private static void setKeyMask(int mask) {
		// Replaces all flags; addKeyMask keeps the existing ones.
		keyMask = 0;
		addKeyMask(mask);
	}

	private static void addKeyMask(int mask) {
		keyMask |= mask;
	}

	static boolean hasKey(int mask) {
		if ((keyMask & mask) != 0)
			return true;
		return false;
	}
	
	static void loadRounds() {
		dialogStride = Integer.parseInt(labels[281]);
		// One row set of dialogStride entries per actor.
		bonusTable = GameData.loadTable(282, dialogStride * Actor.actorCount);
	}

	private static void advanceRound() {
		dialogIndex++;
		activeActor.setAnimation(17, true);
		// dialogOpen becomes true once dialogIndex reaches dialogStride.
		if (dialogIndex >= dialogStride)
			dialogOpen = true;
	}

	private static Actor activeActor;
	
	private static void drawBars() {
		for (int index = 0; index < 2; index++) {
			short bar = levelBars[index];
			int x = bar;
			drawNumber(numberImages[0], ((short[])null)[index], x, 31, 0, 0, graphics);
			graphics.drawImage(gangImage, cursorX2, 31, 0);
			x = cursorX2 + gangImage.getWidth();
			if (((short[])null)[index] >= ((short[])null)[index])
				drawNumber(numberImages[0], ((short[])null)[index], x, 31, 0, 0, graphics);
			else
				drawNumber(numberImages[1], ((short[])null)[index], x, 31, 0, 0, graphics);
		}
		for (int index = 2; index < 4; index++) {
			short bar = levelBars[index];
			if (((short[])null)[index] >= ((short[])null)[index])
				drawNumber(numberImages[0], ((short[])null)[index], bar, 31, 0, 1, graphics);
			else
				drawNumber(numberImages[1], ((short[])null)[index], bar, 31, 0, 1, graphics);
			int x = cursorX2;
			int x2 = x - gangImage.getWidth();
			graphics.drawImage(gangImage, x2, 31, 0);
			x = x2;
			drawNumber(numberImages[0], ((short[])null)[index], x, 31, 0, 1, graphics);
		}
	}
}
