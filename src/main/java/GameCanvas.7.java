import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements  Runnable {   //继承Canvas,实现Runnable
	static final int baseOffset;
    
	public static Sprite[] sprites;
	public static Sprite currentStage;
	static int tickCount;
	static int cachedX;
    private static int cursorX2;
	private static int[] selectedIndices;
	static int gameMode;

	private Image bgTopImage;//区域背景图;
	private int bgTopWidth;
	private int bgTopHeight;
	private Image bgTopStrip;
	private Image headStrip;
	private Image commandStrip;
	private Image bottomBarImage;
	private Image chainImage;
	private Image frameImage2;
	private int frameCornerWidth;
	private int frameCornerHeight;
	private byte chainWidth;
	private byte chainHeight;
	private Image boardImage;
	private int boardWidth;
	private int boardHeight;
	private Image buttonTile;
	private int buttonTileWidth;
	private int buttonTileHeight;
	private static Image slotsImage;
	private Image logoImage2;
	private int slotWidth;
	private int slotHeight;
	private int markerWidth;
	private int markerHeight;
	private static byte[] slotFade;
	private static boolean[] slotVisible;
	private static boolean[] slotActive;
	private static boolean[] slotDone;
	private static boolean[] slotLocked;
	private static byte cursorRow;
	private static byte cursorCol;
	private static byte lastRow;
	private static boolean awaitingInput;
	private static Image titleImage;
	private static int scrollItemWidth;
	private static int scrollItemHeight;
	private Image[] cdImages;
	private static Actor cursor;
	private short[] cardOffsets;
	private static short scrollIndex;
	private byte animFrame;
	private byte animDelay;
	private short[] animFrames;
	private Image loginBarImage;
	private static int[] titleHighlights;
	private static int titleScore;
	private byte loginState;
	private byte leftIconIndex;
	private byte nextOption;
	
//滚动列表
	private void drawScrollList(Graphics graphicsIn, int x_pos, int y_pos, int itemIn) {
		// Actor coordinates are held scaled by 256, so x 100 is stored as 25600.
		cursor.xPos = x_pos << 8;
		cursor.yPos = y_pos << 8;
		cursor.paint(graphicsIn);
		x_pos++;
		// Clip to the list window so the scrolling rows cannot draw outside it. The full 240x320
		// clip is restored after the rows.
		graphicsIn.setClip(88, 219, 66, 61);
		// The list wraps, so the row above item 0 is the last item.
		if (itemIn == 0) {
			drawRegion(cdImages[0], 0, 0 + scrollItemHeight
					* (GameData.items.length - 1), scrollItemWidth, scrollItemHeight, 0,
					x_pos, y_pos - 20 + 4 - 61 + cardOffsets[scrollIndex], 17);
		} else {
			drawRegion(cdImages[0], 0, 0 + (itemIn - 1) * scrollItemHeight,
					scrollItemWidth, scrollItemHeight, 0, x_pos, y_pos - 20 + 4
							- 61 + cardOffsets[scrollIndex], 17);
		}
		// The middle row comes from the second strip and the rows above and below from the first.
		// All three move by the same card offset.
		drawRegion(cdImages[1], 0, 0 + (itemIn) * scrollItemHeight,
				scrollItemWidth, scrollItemHeight, 0, x_pos, y_pos + 5 - 61
						+ cardOffsets[scrollIndex], 17);
		// The row below the last item is item 0.
		if (itemIn == GameData.items.length - 1) {
			drawRegion(cdImages[0], 0, 0, scrollItemWidth, scrollItemHeight, 0,
					x_pos, y_pos + 20 + 7 - 61 + cardOffsets[scrollIndex], 17);
		} else {
			drawRegion(cdImages[0], 0, 0 + (itemIn + 1) * scrollItemHeight,
					scrollItemWidth, scrollItemHeight, 0, x_pos, y_pos + 20 + 7
							- 61 + cardOffsets[scrollIndex], 17);
		}
		graphicsIn.setClip(0, 0, 240, 320);
		if (cursor.animId == 1) {
			// The offset index stops at the last entry. Once the cursor animation ends it is
			// pinned there and sequence 2 starts.
			if (++scrollIndex >= cardOffsets.length - 1) {
				scrollIndex = (short) (cardOffsets.length - 1);
			}
			if (cursor.animFinished) {
				scrollIndex = (short) (cardOffsets.length - 1);
				cursor.playSequence(2);
			}
		}
	} 
	
	
	private void drawSlotMarker(Graphics g, int xIn, int yIn, int slotIndex,
			boolean isRowSelection, boolean isColumnSelected,
			boolean isRowComplete, boolean isLocked) {
		// The slot picture is cell slotIndex of a horizontal strip.
		drawImageClipped(g, slotsImage, 0 + slotIndex * slotWidth, 0, slotWidth,
				slotHeight, 0, xIn, yIn);
		// The row marker sits 19 px above the slot and the column marker 10 px above its bottom.
		// The 10x10 tick at source x 56 marks done or locked.
		if (isRowSelection == true) {
			drawImageClipped(g, logoImage2, 0, 0, markerWidth, markerHeight, 0,
					xIn - 2, yIn - 19);
			if (isRowComplete) {
				drawImageClipped(g, logoImage2, 56, 0, 10, 10, 0, xIn - 2 + 9,
						yIn - 19 + 2);
			}
		}
		if (isColumnSelected == true) {
			drawImageClipped(g, logoImage2, markerWidth, 0, markerWidth,
					markerHeight, 0, xIn - 2, yIn + slotHeight - 10);
			if (isLocked) {
				drawImageClipped(g, logoImage2, 56, 0, 10, 10, 0, xIn - 2 + 9,
						yIn + slotHeight - 10 + 17);
			}
		}
	}
	
	
	
	private void animateSlots(Graphics graphicsIn, int xIn, int yIn,
			int selectedTiles, int target, int destination) {
		// The fade is used as a y offset. It steps by 6 and is clamped to 0..20, so it rises
		// 0,6,12,18,20 and falls 20,14,8,2,0.
		for (byte b = 0; b < slotFade.length; b++) {
			if (selectedTiles == b || target == b) {
				slotFade[b] += 6;
				if (slotFade[b] >= 20) {
					slotFade[b] = 20;
				}
			} else {
				slotFade[b] -= 6;
				if (slotFade[b] <= 0) {
					slotFade[b] = 0;
				}
			}
		}
		// The countdown blinks the selected slot: it is shown on odd counts and hidden on even
		// ones. When the count reaches zero the slot is marked done, and the listed destinations
		// switch mode at once. Any other destination sets lastRow to 20 instead.
		if (cursorRow > 0) {  //闪烁计数
			slotVisible[selectedTiles] = (cursorRow % 2) != 0;
			if (--cursorRow == 0) {
				slotDone[selectedTiles] = true;
				if (gameMode == 80) {
					if ((destination != 13) && (destination != 9)
							&& (destination != 86) && (destination != 87)) {
						lastRow = 20;
					} else {
						requestMode(destination);
						awaitingInput = false;
					}
				}
				// Mode 70 treats destination 9 like any other, unlike mode 80 above.
				if (gameMode == 70) {
					if ((destination != 13) && (destination != 86)
							&& (destination != 87)) {
						lastRow = 20;
					} else {
						requestMode(destination);
						awaitingInput = false;
					}
				}
			}
		}
		// This is the same blink countdown as above, but for the target slot.
		if (cursorCol > 0) {
			slotActive[target] = (cursorCol % 2) != 0;
			if (--cursorCol == 0) {
				// selectedIndices[0] is the chosen target and slots 1 to 5 get distinct indices of
				// other kinds. The mode change and the slot lock come only after these are filled.
				selectedIndices[0] = target;
                byte[] cardsTemp = GameData.itemKinds;
		        Vector<String> garbage = new Vector<String>();
		        int i;
                
		        // 收集种类与所选不同的下标
		        for (i = 0; i < cardsTemp.length; i++) {
		            if (cardsTemp[i] != GameData.itemKinds[selectedIndices[0]]) {
		                garbage.addElement(new StringBuffer(String.valueOf(i)).toString());
		            }
		        }
		        
		        // 随机取出五个不重复的下标
		        for (i = 1; i < 6; i++) {
		            byte temp = (byte)GameData.randomInt(0, garbage.size() - 1);
		            String s = (String) garbage.elementAt(temp);

		            selectedIndices[i] = Integer.parseInt(s);
		            garbage.removeElementAt((int)temp);
		        }
			
				requestMode(destination);
				awaitingInput = false;
				slotLocked[target] = true;
			}
		}
		// Slots 0 to 2 start at x 6 and slots 3 to 5 at x 143, spaced slotWidth+10 apart. A slot
		// is drawn only while both its blink flags are set.
		if (slotVisible[0] && slotActive[0]) {
			drawSlotMarker(graphicsIn, 6 + 0 * (slotWidth + 10), yIn
					+ slotFade[0], 0, selectedTiles == 0, target == 0,
					slotDone[0], slotLocked[0]);
		}
		if (slotVisible[1] && slotActive[1]) {
			drawSlotMarker(graphicsIn, 6 + 1 * (slotWidth + 10), yIn
					+ slotFade[1], 1, selectedTiles == 1, target == 1,
					slotDone[1], slotLocked[1]);
		}
		if (slotVisible[2] && slotActive[2]) {
			drawSlotMarker(graphicsIn, 6 + 2 * (slotWidth + 10), yIn
					+ slotFade[2], 2, selectedTiles == 2, target == 2,
					slotDone[2], slotLocked[2]);
		}
		if (slotVisible[3] && slotActive[3]) {
			drawSlotMarker(graphicsIn, 143 + 0 * (slotWidth + 10), yIn
					+ slotFade[3], 3, selectedTiles == 3, target == 3,
					slotDone[3], slotLocked[3]);
		}
		if (slotVisible[4] && slotActive[4]) {
			drawSlotMarker(graphicsIn, 143 + 1 * (slotWidth + 10), yIn
					+ slotFade[4], 4, selectedTiles == 4, target == 4,
					slotDone[4], slotLocked[4]);
		}
		if (slotVisible[5] && slotActive[5]) {
			drawSlotMarker(graphicsIn, 143 + 2 * (slotWidth + 10), yIn
					+ slotFade[5], 5, selectedTiles == 5, target == 5,
					slotDone[5], slotLocked[5]);
		}
	}
	
	
	private void drawGauge(Graphics graphicsIn, int yIn, int experience,
			boolean levelDecrease, boolean showValues) {
		// The gauge animation advances one frame every third call.
		if (animDelay < 2) {
			animDelay++;
		} else {
			animFrame++;
			if (animFrame >= animFrames.length) {
				animFrame = 0;
			}
			animDelay = 0;
		}
		int yPos = 260;
		int width = 100;
		Graphics g = graphicsIn;
		GameCanvas self = this;
	    int gaugeLength = 0;

	    if (experience != 0) {
	      // Each gauge segment is 3 px wide, so about 34 segments fill the 100 px track. For
	      // example, experience 100 gives 100*1000/2941 = 34 segments, ending near x 70+102.
	      gaugeLength = experience * 1000 / 2941;
	    }

	    int gx = 70;
		for (byte b = 0; b < gaugeLength; b++) {//画出能量条
			g.setColor(11009792);
			g.fillRect(gx + (3 * b), yPos + 7, 2, 4);
			g.setColor(8570624);
			g.fillRect(gx + (3 * b), yPos + 7 + 3, 2, 1);
		}

		g.setColor(2105376);
		g.fillRect(gx, yPos + 4, width, 1);
		g.fillRect(gx, yPos + 4 + 9, width, 1);
		g.setColor(1186112);
		g.fillRect(gx, yPos + 5, width, 1);
		g.fillRect(gx, yPos + 5 + 7, width, 1);
		g.setColor(5921370);
		g.fillRect(gx, yPos + 6, width, 1);
		g.fillRect(gx, yPos + 6 + 5, width, 1); 	//画出能量

		// The bar cap is drawn right-aligned at x 71 and mirrored from x 169, framing the 70..170
		// track.
		g.drawImage(self.loginBarImage, 0 + 71, 0 + yPos, 24);
		drawRegion(self.loginBarImage, 0, 0, self.loginBarImage.getWidth(),
				self.loginBarImage.getHeight(), 2, 0 + 169, 0 + yPos, 20);

		if (showValues) {
			g.setColor(11403008);
			g.drawString("- ", 95, yPos + 20, 17);
			g.drawString(String.valueOf(experience), 120, yPos + 20, 17);
			g.drawString("%-", 145, yPos + 20, 17);
		}
	}
	
//填充背景
	private static void fillBackground(Graphics g) {
		g.setColor(6823425);
		g.fillRect(0, 0, 240, 320);
	}

//显示七位数字
	private static void drawDigits(Image digitImage, int value, int xPosIn,
			int yPosIn, int padding, int letterSpacing, Graphics g) {
		int digitWidth = digitImage.getWidth() / 10;
		int digitHeight = digitImage.getHeight();
		String numString = Integer.toString(value);
		// The value is left-padded with zeros to 7 digits, for example 42 becomes "0000042".
		// Longer numbers get no padding and are still centred on x 117.
		int zeroTemp = (7 - numString.length());
		String strTemp = "";

		for (byte i = 0; i < zeroTemp; i++) {
			strTemp = new StringBuffer(String.valueOf(strTemp)).append("0")
					.toString();
		}
		strTemp = new StringBuffer(String.valueOf(strTemp)).append(numString)
				.toString();

		int mx = 117 - ((strTemp.length() * digitWidth) / 2);
		int pos_y = 28;// 显示数字的位置
		for (int idx = 0; idx < strTemp.length(); idx++) {
			char digitTemp = strTemp.charAt(idx);
			int digit = digitTemp - '0';
			// The digit strip holds glyphs 0 to 9 side by side. Clipping to one cell and shifting
			// the image left by digit*width shows only that glyph.
			g.setClip(mx, pos_y, digitWidth, digitHeight);
			g.drawImage(digitImage, mx - (digit * digitWidth), pos_y, 0);
			mx += digitWidth + 1;
		}
		// This keeps the x just past the last glyph.
		cursorX2 = mx;
		g.setClip(0, 0, 240, 320);
	}
//标题图片
	private static boolean drawTitleScreen(Graphics g, int delayArg) {
		// The title image is loaded on first use and kept afterwards.
		if (titleImage == null) {
			titleImage = loadImage("/title.img");
		}
		g.drawImage(titleImage, 120, 160, Graphics.VCENTER
				| Graphics.HCENTER);
		// Each listed frame sets its highlight to 1, and the checks below clear it on any later
		// frame. So each highlight lasts a single frame.
		if (delayArg == 1) {
			titleHighlights[0] = 1;
		} else if (delayArg == 16) {
			titleHighlights[1] = 1;
		} else if (delayArg == 32) {
			titleHighlights[2] = 1;
		} else if (delayArg == 48) {
			titleHighlights[3] = 1;
		} else if (delayArg == 64) {
			titleHighlights[4] = 1;
		} else if (delayArg == 99) {
			titleHighlights[5] = 1;
		}
		if ((delayArg > 1) && (titleHighlights[0] > 0)) {
			titleHighlights[0]--;
		}
		if ((delayArg > 16) && (titleHighlights[1] > 0)) {
			titleHighlights[1]--;
		}
		if ((delayArg > 32) && (titleHighlights[2] > 0)) {
			titleHighlights[2]--;
		}
		if ((delayArg > 48) && (titleHighlights[3] > 0)) {
			titleHighlights[3]--;
		}
		if ((delayArg > 64) && (titleHighlights[4] > 0)) {
			titleHighlights[4]--;
		}
		// After frame 99 the title is finished, and the score is doubled once as the screen ends.
		if (delayArg > 99) {
			titleScore += titleScore;
			return true;
		}
		return false;
	}

//标题栏;
	private void drawHeader(Graphics graphicsIn, byte stateIn, int offsetIn) {
		// The left half is anchored by its right edge at x 120 and the right half is drawn from x
		// 120 with transform 2, so the two halves meet at the centre.
		graphicsIn.drawImage(bgTopImage, 0 + 120, 0 + offsetIn + 0,
				Graphics.TOP | Graphics.RIGHT);

		drawRegion(bgTopImage, 0, 0, bgTopWidth, bgTopHeight, 2, 0 + 120, 0
				+ offsetIn + 0, 20);
		// -1 leaves the header text undrawn and keeps the previous loginState.
		if (stateIn != -1) {
			loginState = stateIn;
			drawRegion(headStrip, GameData.headerFrames[loginState][0], GameData.headerFrames[loginState][1],
			 GameData.headerFrames[loginState][2], GameData.headerFrames[loginState][3], 0, 0 +
			 120, 0 + offsetIn + 23, 17);
		} else {
			return;
		}
	}

	
//标题栏;
	private void drawStripItem(byte index, int x, int y, int yIn, boolean offsetIn) {
		drawRegion(bgTopStrip, GameData.stripFrames[index][0], GameData.stripFrames[index][1], GameData.stripFrames[index][2], GameData.stripFrames[index][3], 0, 0 + x, 0 + y + (offsetIn ? 3 : 0), 17);
	}

	
//底部菜单;
	private void drawFooter(Graphics graphicsIn, byte leftLoc, byte rightLoc, int offsetIn) {
		GameCanvas self = this;
		// 12 tiles of 21 px span 252 px, which covers the 240 px width.
		for (byte i = 0; i < 12; i++) {
			drawRegion(self.bottomBarImage, 0, 24, 21, 10, 0, 0 + i * 21, 0
					+ offsetIn + 310, 0);
		}
		drawRegion(self.bottomBarImage, 21, 0, 51, 34, 0, 0 + (240 - 51), 0
				+ offsetIn + 286, 0);
		drawRegion(self.bottomBarImage, 21, 0, 51, 34, 2, 0, 0 + offsetIn + 286, 0);

		// -1 leaves that command slot empty.
		if (leftLoc != -1) {
			self.leftIconIndex = leftLoc;
			drawRegion(self.commandStrip, GameData.commandFrames[self.leftIconIndex][0], GameData.commandFrames[self.leftIconIndex][1],
					GameData.commandFrames[self.leftIconIndex][2], GameData.commandFrames[self.leftIconIndex][3], 0,
					0 + 25, 0 + offsetIn + 304, 20);
		}
		if (rightLoc != -1) {
			self.nextOption = rightLoc;
			drawRegion(self.commandStrip, GameData.commandFrames[self.nextOption][0], GameData.commandFrames[self.nextOption][1],
				GameData.commandFrames[self.nextOption][2], GameData.commandFrames[self.nextOption][3], 0,
				0 + 203, 0 + offsetIn + 304, 20);
		}
	}

	
//线性图
	private static void drawBar(Graphics g, int x, int y, int height,
			int yScale, int maxHeight) {
		g.setColor(2359296);
		g.drawLine(x, y, x, y + height - 1);
		g.setColor(0);
		g.drawLine(x + 1, y, x + 1, y + height - 1);
		g.setColor(16732672);
		// The marker position is yScale scaled by height/maxHeight in hundredths. For example,
		// height 100, maxHeight 50 and yScale 10 give y+20 with a 2 px marker. maxHeight must not
		// be zero.
		g.drawLine(x, y + (yScale * ((height * 100) / maxHeight)) / 100, x, y
				+ (yScale * ((height * 100) / maxHeight)) / 100
				+ ((height * 100) / maxHeight) / 100);
		g.setColor(15813131);
		g.drawLine(x + 1, y + (yScale * ((height * 100) / maxHeight)) / 100,
				x + 1, y + (yScale * ((height * 100) / maxHeight)) / 100
						+ ((height * 100) / maxHeight) / 100);
	}
	
	
//竖直平铺
	private void drawTiledStrip(Graphics g, int xIn, int yIn, int pixels) {
		// One extra copy covers any remainder of the length.
		for (byte x = 0; x < pixels / chainWidth + 1; x++) {
			g.drawImage(chainImage, xIn, yIn + x * chainHeight,
			Graphics.LEFT|Graphics.TOP);
		}
	}

	
//画一些窗体
	private void drawFrame(Graphics g, int xIn, int yIn, int widthIn, int heightIn, int type) {
		// Fill first, so the outlines and corners are drawn over the board.
		tilePanelArea(xIn, yIn, widthIn, heightIn);
		g.setColor(16776960);
		g.drawRect(xIn, yIn, widthIn - 1, heightIn - 1);
		g.setColor(16773120);
		g.drawRect(xIn + 1, yIn + 1, widthIn - 3, heightIn - 3);
		g.setColor(9589504);
		g.drawLine(xIn, yIn + 1, xIn + widthIn, yIn + 1);
		g.drawLine(xIn, yIn + heightIn - 2, xIn + widthIn, yIn + heightIn - 2);
		g.setColor(0);
		g.drawRect(xIn + 2, yIn + 2, widthIn - 5, heightIn - 5);

		// One corner image is turned with transforms 0, 2, 3 and 1 for top-left, top-right,
		// bottom-right and bottom-left.
		drawRegion(frameImage2, 0, 0, frameCornerWidth, frameCornerHeight, 0,
				0 + xIn, 0 + yIn, 20);
		drawRegion(frameImage2, 0, 0, frameCornerWidth, frameCornerHeight, 2,
				0 + xIn + widthIn - frameCornerWidth, 0 + yIn, 20);
		drawRegion(frameImage2, 0, 0, frameCornerWidth, frameCornerHeight, 3,
				0 + xIn + widthIn - frameCornerWidth, 0 + yIn + heightIn
						- frameCornerHeight, 20);
		drawRegion(frameImage2, 0, 0, frameCornerWidth, frameCornerHeight, 1,
				0 + xIn, 0 + yIn + heightIn - frameCornerHeight, 20);
		// These outer lines still use colour 0 set above, so they must stay after that call.
		g.drawLine(xIn - 1, yIn - 1, xIn + widthIn, yIn - 1);
		g.drawLine(xIn - 1, yIn, xIn - 1, yIn + heightIn - 1);
		g.drawLine(xIn + widthIn, yIn, xIn + widthIn, yIn + heightIn - 1);
		g.drawLine(xIn - 1, yIn + heightIn, xIn + widthIn, yIn + heightIn);
	}
	
//画窗体;
	private void tilePanelArea(int xIn, int yIn, int widthIn, int heightIn) {
		// The board image is tiled: whole tiles first, then the remainder strips on the right and
		// bottom, then the bottom-right corner.
		if ( ( widthIn <= boardWidth ) && ( heightIn <= boardHeight ) ) {
			drawRegion( boardImage, 0, 0, widthIn, heightIn, 0, xIn, yIn, 0);
		} else if ( ( widthIn <= boardWidth ) && ( heightIn > boardHeight ) ) {
			byte y;
			for ( y = 0; y < heightIn / boardHeight; y++) {
				drawRegion(boardImage, 0, 0, widthIn, boardHeight, 0, xIn,
						yIn + y * boardHeight, 0);
			}
			if (heightIn % boardHeight > 0) {
				drawRegion(boardImage, 0, 0, widthIn, heightIn % boardHeight,
						0, xIn, yIn + y * boardHeight, 0);
			}
		} else if ((widthIn > boardWidth) && (heightIn <= boardHeight)) {
			byte x;
			for (x = 0; x < widthIn / boardWidth; x++) {
				drawRegion(boardImage, 0, 0, boardWidth, heightIn, 0, xIn
						+ x * boardWidth, yIn, 0);
			}
			if (widthIn % boardWidth > 0) {
				drawRegion(boardImage, 0, 0, widthIn % boardWidth, heightIn, 0,
						xIn + x * boardWidth, yIn, 0);
			}
		} else if ((widthIn > boardWidth) && (heightIn > boardHeight)) {
			byte x = 0, y = 0;
			for (x = 0; x < widthIn / boardWidth; x++) {
				for (y = 0; y < heightIn / boardHeight; y++) {
					drawRegion(boardImage, 0, 0, boardWidth, boardHeight, 0,
							xIn + x * boardWidth, yIn + y * boardHeight, 0);
				}
			}
			if (widthIn % boardWidth > 0) {
				for (y = 0; y < heightIn / boardHeight; y++) {
					drawRegion(boardImage, 0, 0, widthIn % boardWidth,
							boardHeight, 0, xIn + x * boardWidth, yIn
									+ y * boardHeight, 0);
				}
				drawRegion(boardImage, 0, 0, widthIn % boardWidth, heightIn
						% boardHeight, 0, xIn + x * boardWidth, yIn + y
						* boardHeight, 0);
			}
			if (heightIn % boardHeight > 0) {
				byte z;
				for (z = 0; z < widthIn / boardWidth; z++) {
					drawRegion(boardImage, 0, 0, boardWidth, heightIn
							% boardHeight, 0, xIn + z * boardWidth, yIn
							+ y * boardHeight, 0);
				}
				drawRegion(boardImage, 0, 0, widthIn % boardWidth, heightIn
						% boardHeight, 0, xIn + z * boardWidth, yIn + y
						* boardHeight, 0);
			}
		}
	}

//画窗体;
	private void drawPanel(Graphics g, int x, int y, int w, int h) {
		// The panel is always 34x34 px, tiled from buttonTile and then bevelled.
		int tileWidth = 34;
		int tileHeight = 34;
		if (tileWidth <= this.buttonTileWidth && tileHeight <= this.buttonTileHeight) {
			drawRegion(this.buttonTile, 0, 0, tileWidth, tileHeight, 0, x, y, 0);
		} else if (tileWidth <= this.buttonTileWidth && tileHeight > this.buttonTileHeight) {
			byte txCount = 0;
			for (txCount = 0; txCount < tileHeight/this.buttonTileHeight; txCount++) {
				drawRegion(this.buttonTile, 0, 0, tileWidth, this.buttonTileHeight, 0, x, (y + ( txCount * this.buttonTileHeight )), 0);
			}
			if (tileHeight%this.buttonTileHeight > 0) {
				drawRegion(this.buttonTile, 0, 0, tileWidth, (tileHeight%this.buttonTileHeight), 0, x, (y + (txCount * this.buttonTileHeight)), 0);
			}
		} else if (tileWidth > this.buttonTileWidth && tileHeight <= this.buttonTileHeight) {
			byte tyCount = 0;
			for (tyCount = 0; tyCount < tileWidth/this.buttonTileWidth; tyCount++) {
				drawRegion(this.buttonTile, 0, 0, this.buttonTileWidth,tileHeight, 0, (x + (tyCount * this.buttonTileWidth)), y, 0);
			}
			if (tileWidth%this.buttonTileWidth > 0) {
				drawRegion(this.buttonTile, 0, 0, (tileWidth%this.buttonTileWidth),tileHeight,0, (x+(tyCount * this.buttonTileWidth)), y, 0);
			}
		} else if (tileWidth > this.buttonTileWidth && tileHeight > this.buttonTileHeight) {
			byte tyCount = 0;
			byte txCount = 0;
			for (tyCount = 0; tyCount < (tileWidth/this.buttonTileWidth); tyCount++) {
				for (txCount = 0; txCount < (tileHeight/this.buttonTileHeight); txCount++) {
					drawRegion(this.buttonTile, 0, 0, this.buttonTileWidth,this.buttonTileHeight, 0, (x + (tyCount * this.buttonTileWidth)), (y + (txCount * this.buttonTileHeight)), 0);
				}
			}
			if (tileWidth%this.buttonTileWidth > 0) {
				for (txCount = 0; txCount < (tileHeight / this.buttonTileHeight); txCount++) {
					drawRegion(this.buttonTile, 0, 0, (tileWidth % this.buttonTileWidth),this.buttonTileHeight, 0, (x + (tyCount * this.buttonTileWidth)),(y + (txCount * this.buttonTileHeight)), 0);
				}
				drawRegion(this.buttonTile, 0, 0, (tileWidth % this.buttonTileWidth),(tileHeight % this.buttonTileHeight), 0, (x + (tyCount * this.buttonTileWidth)), (y + (txCount * this.buttonTileHeight)), 0);
			}
			if (tileHeight % this.buttonTileHeight > 0) {
				byte tempCount = 0;
				for (tempCount = 0; tempCount < (tileWidth / this.buttonTileWidth); tempCount++) {
					drawRegion(this.buttonTile, 0, 0, this.buttonTileWidth,(tileHeight % this.buttonTileHeight), 0, (x + (tempCount * this.buttonTileWidth)), (y + (txCount * this.buttonTileHeight)), 0);
				}
				drawRegion(this.buttonTile, 0, 0, (tileWidth % this.buttonTileWidth),(tileHeight % this.buttonTileHeight), 0, (x + (tempCount * this.buttonTileWidth)), (y + (txCount * this.buttonTileHeight)), 0);
			}
		}
		drawBevel(g, x, y, tileWidth, tileHeight);
	}
	
	
//画窗体边框
	private static void drawBevel(Graphics g, int x, int y, int width, int height) {
		// Top and left edges are dark and right and bottom edges lighter, with a second ring inset
		// by 1 px.
		g.setColor(0);
		g.drawLine(x, y, x + width - 1, y);
		g.setColor(1313801);
		g.drawLine(x, y, x, y + height - 1);
		g.setColor(2826011);
		g.drawLine(x + width - 1, y, x + width - 1, y + height - 1);
		g.drawLine(x, y + height - 1, x + width - 1, y + height - 1);
		g.setColor(2036494);
		g.drawLine(x + 1, y + 1, x - 2 + width - 1, y + 1);
		g.setColor(2036494);
		g.drawLine(x + 1, y + 1, x + 1, y - 1 + height - 1);
		g.setColor(4206892);
		g.drawLine(x - 1 + width - 1, y + 1, x - 1 + width - 1, y - 1 + height - 1);
		g.drawLine(x + 1, y - 1 + height - 1, x - 2 + width - 1, y - 1 + height - 1);
	}
}
