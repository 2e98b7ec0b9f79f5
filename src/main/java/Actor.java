/*
 * Runs every pooled game object: the two fighters (kinds 0-5), their projectiles (6, 7, 10, 11),
 * effects (13) and screen pieces (12, 15, 16). Each tick, update drives a fighter through several
 * steps in turn: AI input from thinkAi for player2, the state machine, hit detection via
 * overlapsBox and receiveHit, motion, camera scrolling and push-out. paint draws the current frame
 * and advances the animation. Fighters share static state: player1 and player2, the stats array
 * copied out through syncStats, specialFreeze, the tmpBox scratch boxes and lastHitPoint.
 * loadLevelData parses the label tables before initStage and resetStats prepare a round, and
 * create always ends with configure.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Actor {
    /**
     * The two fighters, set by claimPlayer1 and claimPlayer2. Side-specific code picks its stats
     * slots, spawnReady entry and blink flag by comparing an actor's identity with these. In
     * rechargeAmmo, spawnChild and markReleased, any actor that is not player1 is handled as
     * player2's side.
     */
    static Actor player1;
    static Actor player2;
    private int stateTimer = 50;
    /**
     * Pool slot of this actor, or -1 while free. setup refuses an actor whose slot is already 0 or
     * more, release puts -1 back, and update returns at once for -1.
     */
    int slot;
    /**
     * Index of this actor's level record in GameCanvas.levelOffsets, levelTable and slotFlags.
     * setup stores it before it reads the record.
     */
    int recordIndex;
    private int animTimer;
    /**
     * Sprite sheet for this kind, taken from GameCanvas.kindLayers. It supplies box data, motion
     * rows, sequences, frame counts and the image that paint draws.
     */
    private Layer sheet;
    int animId;
    /**
     * Animation of the last state-28 swing that connected, so a press inside the combo window
     * plays the one after it. The air move also parks the running animation here and restores it
     * when its frames run out.
     */
    private int savedAnimId;
    private boolean comboWindowOpen;
    private int comboWindowTimer;
    /**
     * Extra shorts read from the level record after the position. Their count is byte 9 of the
     * record halved, because each value takes two bytes.
     */
    private short[] pointData;
    private boolean flipY;
    boolean flipX;
    /**
     * Fighter state number. It indexes stateFlagMasks, which has 70 entries, so replaceFlags
     * lookups are valid for states 0-69.
     */
    int state;
    /**
     * Positions are 8.8 fixed point: pixel = xPos >> 8. Example: 71680 >> 8 = 280, the ground row
     * that update clamps yPos to.
     */
    int xPos;
    int yPos;
    /**
     * Per-tick motion in the same fixed point. setSequence loads all four from the sheet's motion
     * row for the new animation. update adds velocity to position and then acceleration to
     * velocity.
     */
    private int velX;
    private int velY;
    private int accelX;
    private int accelY;
    /**
     * Draw order value. configure gives fighters 12 and effects and projectiles 15, and update
     * raises an attacking fighter to 14 and puts the other at 13.
     */
    int layer;
    int kind;
    int hitCount;
    /**
     * Sheet-level bits, separate from stateFlags. Bit 16 holds the last frame when a sequence
     * ends, bit 16384 makes paint release the actor once its animation finishes, and bit 1024 is
     * copied into the level record on release. clearState zeroes it.
     */
    private int flags;
    /**
     * frameTick counts ticks on the current sequence entry. advanceFrame moves on when it reaches
     * frameLength, which comes from the low five bits of the entry.
     */
    private int frameTick;
    private int frameLength;
    int frame;
    /**
     * Position in the animation's sequence, counted in entries of two bytes each. advanceFrame can
     * leave it at -1 after the end, so the next step starts again at entry 0.
     */
    private int seqIndex;
    /**
     * Set when the sequence runs past its last entry. Only setSequence clears it, so state code
     * can test it on any later tick. triggerSpecialFreeze also sets it to move the state machine
     * on.
     */
    boolean animFinished;
    private int pendingCount;
    /**
     * scriptIndex picks this actor's byte script in the current group. scriptPos is the row
     * applyScript last matched; it is kept between calls, so the search starts near the previous
     * row.
     */
    int scriptIndex;
    int scriptPos = 0;
    /**
     * Once any actor's script hands control to scene 16, this stays true and every later
     * applyScript call returns at once.
     */
    private static boolean scriptHalted = false;
    /**
     * Shared scratch boxes [left, top, right, bottom] in pixels. Most box code writes them through
     * readBox, so a value holds only until the next readBox into the same array. spawnChild and
     * computeContact read whatever the last call left there.
     */
    static short[] tmpBox = new short[4];
    private static short[] tmpBox2 = new short[4];
    /**
     * Ticks since the last setSequence; it does not count during a special freeze. triggerSpawn,
     * spawnHitEffects and applyTriggers match their table rows on this value together with animId.
     */
    private int tickCount;
    /**
     * False while a kind-15 sliding panel is up. configure clears it, and the panel sets it again
     * after the fourth press.
     */
    static boolean menuActive = true;
    private static int panelPressCount;
    private static boolean menuSliding;
    private static int menuOffset;
    static boolean resultCheckPending = true;
    /**
     * Match values shared with GameCanvas. Slots 0/1 hold player1/player2 health, 4/5 special
     * units, 6/7 meter counters, 8 the round timer and 9 the game mode. Slot 11 holds camera x,
     * 13/14 energy, 15/16 knockouts scored by player1/player2, 19-21 the fill colour, 23 cameraX
     * and 24 the freeze state. initStage allocates the 25 entries, so it must run before
     * resetStats or syncStats.
     */
    public static short[] stats;
    static int maxHealth;
    static int maxLimit;
    static int maxEnergy;
    static int counterLimit;
    /**
     * Round length in ticks: label 14 times 12.
     */
    static int roundTime;
    /**
     * Meter charge given to the victim on each hit taken, to the attacker when startAttack begins
     * an attack, and to the hitter on each hit landed.
     */
    private static int hitTakenCharge;
    private static int attackStartCharge;
    private static int hitLandedCharge;
    /**
     * Two rows, one per side, of four values each. Column 0 adds to the damage that side deals,
     * and column 1 subtracts from the damage that side takes. Columns 2 and 3 are a period and an
     * amount for extra meter charge in update. Example: damage to player1 is base +
     * bonusRates[1][0] - bonusRates[0][1].
     */
    private static short[][] bonusRates;
    private static short[][] bonusPresets;
    static int heroCount;
    /**
     * Two values from one label: a period in scene frames and an amount. Whenever sceneFrames is a
     * multiple of the period, the amount goes to rechargeAmmo, or is added to energy in the case
     * of energyRegenRate.
     */
    private static short[] ammoRegenRate;
    private static short[] energyRegenRate;
    /**
     * Per kind, rows of [animId, then groups of tickCount, red, green, blue]. applyTriggers sets
     * the pending fill colour when a group's tick matches. triggersA rows are checked only on the
     * tick a hit lands; triggersB rows are checked every tick.
     */
    private static short[][][] triggersA;
    private static short[][][] triggersB;
    /**
     * Pixels a grounded attacker is moved back, away from the victim, on each tick its hit
     * connects.
     */
    private static int pushSpeed;
    /**
     * Ticks a connected swing keeps the combo window open, counted by comboWindowTimer in update.
     */
    private static int comboWindowFrames;
    private static short[][] launcherAnims;
    /**
     * Per kind, rows of [animId, tickCount, effect animation]. On the matching tick, triggerSpawn
     * creates a kind-13 effect with that animation at the fighter's position.
     */
    private static short[][] spawnEvents;
    private static String[] levelNames;
    private static Image[] images;
    /**
     * Two rows per hero, each a [min, max) distance in pixels. thinkAi takes the first row that
     * contains the distance to player1 as the zone, and falls back to zone 0 when neither does.
     */
    private static short[][] zoneRanges;
    /**
     * Per hero, six blocks indexed by group + zone * 3, each split into three equal parts for the
     * three aiTier values. A row holds [weight, action, ...]. For hold actions, values 2 and 3 are
     * the delay range, and longer rows carry follow-up (chance, action) pairs that are read
     * through aiPattern.
     */
    private static short[][][][] attackPatterns;
    /**
     * Pixel distance within which an enemy projectile counts as nearby for thinkAi's group choice.
     */
    private static int nearRange;
    private static short[] aiWaitRange;
    /**
     * Difficulty tier 0-2. It picks one third of each attack-pattern block and one entry of
     * guardChance.
     */
    static int aiTier = 0;
    private static short[] guardChance;
    /**
     * Two rows per kind of (frame, damage) pairs: row kind*2 covers the fighter's own frames, and
     * row kind*2+1 covers the frames of projectiles it owns.
     */
    private static short[][] damageByFrame;
    /**
     * Per kind, rows of three values, [attacker animId, tickCount, effect animation], looked up by
     * spawnHitEffects.
     */
    private static short[][] reactionTable;
    /**
     * Set when a fighter's hit lands. That fighter's applyEvents, which runs at the end of the
     * same update, checks triggersA once and clears it.
     */
    private static boolean effectPending = false;
    /**
     * 0 for player1, 1 for player2, and 2 for any other actor. paint uses it to choose the sheet
     * image when both sides use the same hero.
     */
    private int side;
    /**
     * State bits, mostly set from stateFlagMasks through replaceFlags. 1/2 freeze x/y motion, 4
     * reverses loaded motion, 8 marks an attack, and 16 and 128 turn hits into energy loss. 32
     * stops auto-facing, 0x40 means airborne, 0x100 ignores hits, 0x200 stops body pushing and
     * 0x400 marks a connected swing. 0x1000 skips own hit checks, 0x4000/0x8000 mean the air move
     * is running/used, 0x10000 lets projectiles clash, 0x20000 marks an owned projectile, and
     * 0x40000 blocks the air move.
     */
    private int stateFlags;
    private static int[] stateFlagMasks;
    /**
     * Per kind, the list of frames the air move shows, one per tick, while 0x4000 is set.
     */
    private static short[][] animFrames;
    private int animStep;
    /**
     * True when the air move may start. It is cleared when the move starts and set again when the
     * fighter lands, except in state 19.
     */
    private boolean airMoveReady = true;
    /**
     * AI timers shared by all actors. aiTicks counts up to aiTickLimit for the hold and wait
     * modes, aiFlags holds the current mode bit, aiDir the direction key being held, and aiIndex
     * the next follow-up pair in aiPattern.
     */
    private static int aiTicks;
    private static int aiTickLimit;
    private static int aiFlags;
    private static int aiDir;
    private static int aiIndex;
    private short[] aiPattern;
    /**
     * Pixel point of the last contact. computeContact writes it, and every hit effect created
     * afterwards is placed there.
     */
    private static short[] lastHitPoint = new short[2];
    /**
     * One entry per side. spawnChild clears a side's entry and markReleased sets it again.
     * canSpawnChild reads it, so kinds 0 and 5 wait for their projectile before attacking again.
     */
    private static boolean[] spawnReady;
    /**
     * Slot of the fighter that spawned this projectile. It is used for the damage lookup, for
     * skipping the owner in hit scans and for finding which side scored.
     */
    private int ownerSlot;
    /**
     * Animation a projectile switches to when it clashes with another projectile; kind 11 also
     * switches to it on a hit. Kind 10 stops scanning for hits once it plays this animation.
     */
    private int hitAnim;
    /**
     * While true, fighters and projectiles stop updating and counting ticks, and paint advances
     * only the kind-13 effects 8 and 11.
     */
    private static boolean specialFreeze = false;
    private static int extraCount;

    static {
        // This table holds the stateFlags mask for each state, indexed by state
        // number and applied through replaceFlags. Unlisted states get 0. For example, 40 sets bit
        // 8, which raises the drawing layer in update, and bit 32, which stops the automatic
        // facing toward the opponent.
        int[] maskByState = new int[70];
        maskByState[3] = 33;
        maskByState[4] = 32;
        maskByState[5] = 36;
        maskByState[6] = 32;
        maskByState[7] = 32;
        maskByState[8] = 32;
        maskByState[9] = 32;
        maskByState[10] = 32;
        maskByState[11] = 32;
        maskByState[12] = 32;
        maskByState[13] = 16;
        maskByState[14] = 128;
        maskByState[15] = 128;
        // Example: 800 = 512 + 256 + 32. The double-tap states 16 and 17 therefore ignore body
        // pushing (0x200), ignore hits (0x100) and keep their facing (32).
        maskByState[16] = 800;
        maskByState[17] = 800;
        // Example: 262240 = 0x40000 + 0x40 + 0x20. The knocked-down states 18, 19, 35 and 37
        // therefore start airborne, keep their facing and cannot start the air move.
        maskByState[18] = 262240;
        maskByState[19] = 262240;
        maskByState[20] = 288;
        maskByState[21] = 262144;
        maskByState[22] = 262144;
        maskByState[23] = 262144;
        maskByState[26] = 4352;
        maskByState[27] = 256;
        maskByState[28] = 40;
        maskByState[29] = 40;
        maskByState[30] = 40;
        maskByState[31] = 32;
        maskByState[32] = 32;
        maskByState[33] = 48;
        maskByState[34] = 8192;
        maskByState[35] = 262240;
        maskByState[36] = 256;
        maskByState[37] = 262240;
        maskByState[38] = 32;
        maskByState[40] = 4128;
        maskByState[41] = 40;
        maskByState[42] = 4136;
        maskByState[43] = 4136;
        maskByState[44] = 4128;
        maskByState[45] = 104;
        maskByState[46] = 4128;
        maskByState[47] = 4136;
        maskByState[48] = 4136;
        maskByState[49] = 4136;
        maskByState[50] = 40;
        maskByState[51] = 40;
        maskByState[52] = 40;
        maskByState[53] = 4136;
        maskByState[54] = 4200;
        maskByState[55] = 104;
        maskByState[56] = 40;
        maskByState[57] = 4136;
        maskByState[58] = 4136;
        maskByState[59] = 4136;
        maskByState[60] = 40;
        maskByState[61] = 40;
        maskByState[62] = 40;
        maskByState[63] = 40;
        maskByState[64] = 4128;
        maskByState[65] = 40;
        maskByState[66] = 4128;
        maskByState[67] = 4128;
        maskByState[68] = 4128;
        maskByState[69] = 4128;
        stateFlagMasks = maskByState;
    }

    /**
     * A new actor starts free, with slot -1, so setup accepts it.
     */
    public Actor() {
        this.slot = -1;
    }

    /**
     * Claims this actor for a pool slot and, for a record index of 0 or more, loads it from the
     * level bytes. Record layout: byte 2 kind, 3 animation, 4-7 flag bits (1 flipX, 2 flipY), 8
     * layer, 9 point byte count, 10-11 x, 12-13 y, eight skipped bytes, then the points. Example:
     * for a record at pos 100, x is at 110, y at 112 and the first point at 122. If the actor
     * already holds a slot, it returns false and changes nothing.
     */
    final boolean setup(int slot, int dataIndex) {
        if(this.slot >= 0) return false;
        this.recordIndex = dataIndex;
        clearState();
        if(dataIndex >= 0) {
            byte[] levelBytes = GameCanvas.levelData;
            int pos = GameCanvas.levelOffsets[dataIndex];
            this.kind = levelBytes[pos + 2];
            this.animId = levelBytes[pos + 3];
            int flags = GameCanvas.readInt(levelBytes, pos + 4, 4);
            this.flipX = (flags & 1) != 0;
            this.flipY = (flags & 2) != 0;
            this.layer = levelBytes[pos + 8];
            int points = levelBytes[pos + 9] >> 1;
            this.pointData = new short[points];
            this.xPos = GameCanvas.readInt(levelBytes, pos + 10, 2) << 8;
            // The two pos += 2 steps let the same pos + 10 expression reach y and then the points.
            // Together with the eight skipped bytes, the points start at the record start + 22.
            pos += 2;
            this.yPos = GameCanvas.readInt(levelBytes, pos + 10, 2) << 8;
            pos += 2;
            pos += 8;
            if(points > 0) {
                for(int i = 0; i < points; i++) {
                    this.pointData[i] = (short)GameCanvas.readInt(levelBytes, pos + 10, 2);
                    pos += 2;
                }
            }
            // The sheet must be set before setSequence, which reads the sheet's sequences and
            // motion rows.
            this.sheet = GameCanvas.kindLayers[this.kind];
            setSequence(this.animId, true);
        } else {
            // Kind -1 marks an actor with no record; configure returns at once for it.
            this.kind = -1;
        }
        this.slot = slot;
        return true;
    }

    /**
     * Frees the slot. The flips and sheet are dropped even when the actor was already free, in
     * which case false is returned.
     */
    final boolean release() {
        this.flipX = false;
        this.flipY = false;
        if(this.sheet != null) {
            this.sheet = null;
        }
        if(this.slot < 0) return false;
        // Bit 1024 of flags is copied into the level record's flag bits when the actor is freed,
        // so the record still carries it after the actor is gone.
        if((this.flags & 1024) != 0) {
            GameCanvas.slotFlags[this.recordIndex] |= 1024;
        }
        this.slot = -1;
        return true;
    }

    /**
     * Takes a pooled actor, places it at fixed-point (x, y) and starts animId unless it is -1.
     * Layer 10 is only a default. configure runs last and sets the layer and flags per kind, which
     * is why the animation must already be set when configure reads animId.
     */
    static Actor create(int kind, int animId, int x, int y, boolean flipX) {
        Actor newActor = GameCanvas.acquireActor(-1, true);
        newActor.xPos = x;
        newActor.yPos = y;
        newActor.kind = kind;
        newActor.sheet = GameCanvas.kindLayers[kind];
        newActor.flipX = flipX;
        newActor.layer = 10;
        if(animId != -1) {
            newActor.setSequence(animId, true);
        }
        newActor.configure();
        return newActor;
    }

    /**
     * Resets motion, counters, the point data and the sheet. state, animId, flipX and stateFlags
     * keep their old values.
     */
    final boolean clearState() {
        this.velX = 0;
        this.velY = 0;
        this.accelX = 0;
        this.accelY = 0;
        this.layer = -1;
        this.pendingCount = 0;
        this.animTimer = 0;
        this.hitCount = 0;
        this.flags = 0;
        this.stateTimer = 50;
        this.pointData = null;
        this.sheet = null;
        return true;
    }

    // mode 0 and 1 read the current frame's boxes, mode 2 the level record's box
    private short[] readBox(int mode, short[] reuse) {
        // boxData holds eight shorts per frame: shorts 0-3 are box 0 (mode 0) and shorts 4-7 are
        // box 1 (mode 1). Throughout this class, box 0 serves as the body and box 1 as the attack
        // or spawn marker.
        int pos = this.frame << 3;
        try {
            if(mode == 2) {
                System.arraycopy(GameCanvas.levelTable, this.recordIndex << 2, reuse, 0, 4);
            } else {
                System.arraycopy(this.sheet.boxData, pos + ((mode == 0)? 0 : 4), reuse, 0, 4);
                // Mirroring negates and swaps the edges so that left stays less than right.
                // Example: [-10, -40, 6, 0] flipped on x becomes [-6, -40, 10, 0]; the offset by
                // pixel position comes after.
                if(this.flipX) {
                    short tmp = reuse[0];
                    reuse[0] = (short)(-reuse[2]);
                    reuse[2] = (short)(-tmp);
                }
                if(this.flipY) {
                    short tmp = reuse[1];
                    reuse[1] = (short)(-reuse[3]);
                    reuse[3] = (short)(-tmp);
                }
                GameData.offsetBox(reuse, this.xPos >> 8, this.yPos >> 8);
            }
        } catch(Exception ex) { }
        // If any exception occurred, the array comes back holding what it held before the call.
        return reuse;
    }

    /**
     * Always restarts the animation, even when it is already playing.
     */
    final void playSequence(int newAnimId) {
        setSequence(newAnimId, true);
    }

    /**
     * Starts an animation and loads its motion. With reset false, asking for the animation already
     * playing changes nothing, so walk and idle loops keep running. Otherwise the sequence
     * restarts at entry 0 and tickCount returns to 0. Horizontal motion is negated once for flipX
     * and again for stateFlags bit 4. Example: a motion-row velX of 512 becomes -512 when flipped,
     * and 512 again if bit 4 is also set.
     */
    final void setSequence(int newAnimId, boolean reset) {
        if(newAnimId == this.animId && !reset) return;
        this.animFinished = false;
        this.animId = newAnimId;
        this.seqIndex = 0;
        this.frameTick = 0;
        // loadFrame runs before the motion lookup, so frame and frameLength are valid on the first
        // tick.
        loadFrame();
        // animMotionRows maps an animation to a motion row of four shorts: velX, velY, accelX, accelY.
        // Row 3 reads entries 12-15.
        byte motionRow = this.sheet.animMotionRows[this.animId];
        this.accelY = 0;
        this.velY = 0;
        this.velY = this.sheet.motion[(motionRow << 2) + 1];
        this.accelY = this.sheet.motion[(motionRow << 2) + 3];
        this.velX = 0;
        this.accelX = 0;
        this.velX = this.sheet.motion[(motionRow << 2) + 0];
        if(this.flipX) this.velX = -this.velX;
        this.accelX = this.sheet.motion[(motionRow << 2) + 2];
        if(this.flipX) this.accelX = -this.accelX;
        // tickCount restarts here, so the tick-keyed tables count from the first frame of the new
        // animation.
        this.tickCount = 0;
        if(hasFlags(4)) {
            this.velX = -this.velX;
            this.accelX = -this.accelX;
        }
    }

    /**
     * Advances one tick and returns the frame. At the end of the sequence it sets animFinished and
     * returns 0 without loading a new frame. Without flags bit 16, seqIndex becomes -1; frameTick
     * is not reset, so the next call steps to entry 0 and the animation loops while animFinished
     * stays true. With bit 16, seqIndex steps back to the last entry and every later call reaches
     * the end again, so the last frame holds.
     */
    private int advanceFrame() {
        if(this.frameTick >= 0) this.frameTick++;
        if(this.frameTick < this.frameLength) {
            return this.frame;
        } else {
            this.seqIndex++;
            try {
                if(this.seqIndex >= this.sheet.frameCounts[this.animId]) {
                    if((this.flags & 16) == 0) {
                        this.seqIndex = -1;
                    } else {
                        this.seqIndex--;
                    }
                    this.animFinished = true;
                    return 0;
                }
            } catch(Exception ex) { }
            this.frameTick = 0;
            loadFrame();
            return this.frame;
        }
    }

    // each sequence entry packs the frame in the upper bits and its length in the lower 5 bits
    private void loadFrame() {
        // Example: bytes 0x01 and 0x45 give 0x0145 = 325, so the frame is 325 >> 5 = 10 and the
        // length is 325 & 31 = 5 ticks. The high byte keeps its sign, while the low byte is masked
        // to 0-255.
        int encoded = (this.sheet.sequences[this.animId][this.seqIndex << 1] << 8) + (this.sheet.sequences[this.animId][(this.seqIndex << 1) + 1] & 0xff);
        this.frame = encoded >> 5;
        this.frameLength = encoded & 0x1f;
    }

    /**
     * Draws the current frame, then advances the animation. Kinds 16 and 12 are first pinned to
     * fixed screen columns by rewriting xPos from the camera. In that expression + binds before
     * <<, so the column is (cameraX2 + 14) << 8. Fighters get an ellipse shadow on row 278 before
     * the sprite is drawn. Exceptions are printed, and the rest of the frame's drawing is skipped.
     */
    final void paint(Graphics graphics) {
        if(this.kind == 16) {
            if(this == GameCanvas.playerPortrait) {
                this.xPos = GameCanvas.cameraX2 + 14 << 8;
            } else if(this == GameCanvas.enemySprite) {
                this.xPos = GameCanvas.cameraX2 + 226 << 8;
            }
        }
        if(this.kind == 12) this.xPos = GameCanvas.cameraX2 + 120 << 8;
        try {
            // flags bit 16384 makes an actor free itself after its animation ends. The return
            // skips drawing on that tick.
            if(this.animFinished && (this.flags & 16384) != 0) {
                GameCanvas.releaseActor(this.slot);
                return;
            }
            // The sheet image is swapped by side when GameCanvas.playerHero equals opponentHero: player1 uses
            // GameCanvas.sprites and player2 uses currentStage.
            if(this.side == 0) {
                if(GameCanvas.playerHero == GameCanvas.opponentHero) this.sheet.image = GameCanvas.sprites[this.kind];
            } else if(this.side == 1 && GameCanvas.playerHero == GameCanvas.opponentHero) {
                this.sheet.image = GameCanvas.currentStage;
            }
            // Kind 18 never draws, but the image swap above still runs for it.
            if(this.kind == 18) return;
            // Shadow size follows height. On the ground (yPos at least 71680, row 280), (278 -
            // 280) >> 3 is -1, so the shadow is the box width plus 1, at least 40 wide and 9 high.
            // At row 200 the term is 9, giving the width minus 9 with a floor of 8, and a height
            // of 8 - 9 clamped up to 6.
            if(isPlayerKind(this.kind)) {
                readBox(0, tmpBox);
                int width = Math.abs(tmpBox[2] - tmpBox[0]);
                int shadowWidth = width - ((278 - (this.yPos >> 8)) >> 3);
                if(this.yPos >= 71680) {
                    if(shadowWidth < 40) shadowWidth = 40;
                } else if(shadowWidth < 8) {
                    shadowWidth = 8;
                }
                width = 8 - ((278 - (this.yPos >> 8)) >> 3);
                if(width < 6) width = 6;
                GameCanvas.graphics.setColor(0);
                GameCanvas.graphics.fillArc((tmpBox[0] - GameCanvas.cameraX2) + (Math.abs(tmpBox[2] - tmpBox[0]) - shadowWidth) / 2, 278 - width / 2, shadowWidth, width, 0, 360);
            }
            // Game modes 11, 77 and 78 draw in screen space. All other modes subtract cameraX2 to
            // draw in stage space.
            if(GameCanvas.gameMode == 11 || GameCanvas.gameMode == 78 || GameCanvas.gameMode == 77) {
                this.sheet.drawFrame(0, this.frame, this.xPos >> 8, this.yPos >> 8, this.flipX, this.flipY);
            } else {
                this.sheet.drawFrame(0, this.frame, (this.xPos >> 8) - GameCanvas.cameraX2, this.yPos >> 8, this.flipX, this.flipY);
            }
            // drawFrame may change the clip, so it is reset to the 240-wide view before the next
            // actor draws.
            graphics.setClip(0, 0, 240, GameCanvas.height);
            // Frames advance only when the game allows it. During a special freeze, only the freeze effects
            // (animations 8 and 11) keep animating.
            if(!specialFreeze) {
                if(GameCanvas.isUpdateTick()) {
                    advanceFrame();
                }
            } else if(this.kind == 13) {
                if(this.animId == 8) {
                    advanceFrame();
                } else if(this.animId == 11) {
                    advanceFrame();
                }
            }
            if(this.kind == 15 && this.animId == 1) {
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Moves an actor along its byte script for the current group. The loop walks scriptPos back or
     * forward until the row brackets groupStep. On an exact key it releases the actor, hands over
     * to scene 16, or sets flipX and the animation. Between a row and the next, position is
     * interpolated from curtain, which counts three per step. Example: keys 10 and 20, x 0 and
     * 100, curtain 45: duration 30, progress 15, so x is 50.
     */
    final void applyScript() {
        if(scriptHalted) return;
        byte[] data = GameCanvas.groupScripts[GameCanvas.groupIndex][this.scriptIndex];
        int count = data.length / 8;
        int pos;
        while(true) {
            // Each script row is 8 bytes. Byte 0 is the key time matched against groupStep, byte 1
            // the animation, byte 2 the action, bytes 3-4 x, bytes 5-6 y, and byte 7 the mode
            // bits: bit 1 sets flipX and bit 4 releases the actor.
            pos = this.scriptPos << 3;
            byte mode = data[pos + 7];
            // Actions run only on ticks where curtain is a multiple of 3, the same step size the
            // interpolation below uses per key.
            if(GameCanvas.groupStep == (data[pos] & 255)) {
                if(GameCanvas.curtain % 3 == 0) {
                    if((mode & 4) != 0) {
                        GameCanvas.releaseActor(this.slot);
                        GameCanvas.slotFlags[this.recordIndex] |= 1024;
                        return;
                    }
                    byte action = data[pos + 2];
                    if(action >= 0) {
                        scriptHalted = true;
                        GameCanvas.changeScene(16);
                        return;
                    }
                    int anim = data[pos + 1] & 255;
                    this.flipX = (mode & 1) == 1;
                    setSequence(anim, true);
                }
                break;
            } else if(GameCanvas.groupStep > (data[data.length - 8] & 255) || (GameCanvas.groupStep > (data[pos] & 255) && GameCanvas.groupStep < (data[pos + 8] & 255))) {
                break;
            } else if(GameCanvas.groupStep < (data[pos] & 255)) {
                // Before the current row: step back one row. At row 0 it clamps and returns
                // without moving the actor.
                this.scriptPos--;
                if(this.scriptPos >= 0) continue;
                this.scriptPos = 0;
                return;
            } else if(GameCanvas.groupStep >= (data[pos + 8] & 255)) {
                this.scriptPos++;
            }
        }
        // Interpolation needs a following row, so on the last row the position is left unchanged.
        if(this.scriptPos < count - 1) {
            short startX = GameCanvas.makeShort(data[pos + 3], data[pos + 3 + 1]);
            short startY = GameCanvas.makeShort(data[pos + 5], data[pos + 5 + 1]);
            short endX = GameCanvas.makeShort(data[pos + 3 + 8], data[pos + 3 + 8 + 1]);
            short endY = GameCanvas.makeShort(data[pos + 5 + 8], data[pos + 5 + 8 + 1]);
            int duration = ((data[pos + 8] & 255) - (data[pos] & 255)) * 3;
            int progress = GameCanvas.curtain - (data[pos] & 255) * 3;
            this.xPos = (startX + (endX - startX) * progress / duration) << 8;
            this.yPos = (startY + (endY - startY) * progress / duration) << 8;
        }
    }

    /**
     * Flipping also mirrors the current velocity and acceleration, so motion stays pointed the
     * same way relative to the facing.
     */
    final void setFlipX(boolean flip) {
        if(this.flipX != flip) {
            this.flipX = !this.flipX;
            this.velX = -this.velX;
            this.accelX = -this.accelX;
        }
    }

    /**
     * Ticks and stateTimer stop counting during a special freeze, which also holds the tick-keyed effect
     * tables.
     */
    final void update() {
        // A freed actor is skipped entirely, including applyEvents.
        if(this.slot == -1) return;
        if(!specialFreeze) {
            this.tickCount++;
            this.stateTimer++;
        }

        Actor other;
        // Fighters (kinds 0-5) take the long branch, and projectiles, effects and panels have
        // their own updates. Other kinds only reach applyEvents.
        switch(this.kind) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            if(!specialFreeze) {
                Actor a = this;
                // Result handling runs first. resultType 3 and 4 put player1 into animation 26 or
                // 27 with flags bit 16, so the pose holds its last frame. Both sides are marked
                // ready once the pose ends.
                if(a == player1) {
                    if(GameCanvas.inputDisabled && GameCanvas.resultType == 3) {
                        if(a.state == 0) {
                            a.state = 26;
                            a.replaceFlags(stateFlagMasks[a.state]);
                            a.setSequence(26, true);
                            a.flags |= 0x10;
                        }
                        if(a.animFinished && a.state == 26) {
                            GameCanvas.resultReady[0] = true;
                            GameCanvas.resultReady[1] = true;
                            break;
                        }
                    } else if(GameCanvas.inputDisabled && GameCanvas.resultType == 4) {
                        if(a.state == 0) {
                            a.state = 27;
                            a.replaceFlags(stateFlagMasks[a.state]);
                            a.setSequence(27, true);
                            a.flags |= 0x10;
                        }
                        if(a.animFinished && a.state == 27) {
                            GameCanvas.resultReady[0] = true;
                            GameCanvas.resultReady[1] = true;
                            break;
                        }
                    }
                    // In game mode 10 after input is disabled, resultType 0 means player1 scored
                    // the knockout (set by handleKnockout) and 1 means player2 did. The winner is
                    // put into animation 26 and the loser into 27, once the loser's fall (state
                    // 23) ends or both stand idle. Each side marks resultReady when its part is
                    // done.
                    if(GameCanvas.inputDisabled && GameCanvas.gameMode == 10) {
                        if(GameCanvas.resultType == 0) {
                            if(a.state == 26) {
                                GameCanvas.resultReady[0] = true;
                            }
                        } else if(GameCanvas.resultType == 1) {
                            if(a.state == 23 && a.animFinished && player2.state == 0 && !GameCanvas.slowMotionActive) {
                                GameCanvas.resultReady[0] = true;
                                player2.state = 26;
                                player2.replaceFlags(stateFlagMasks[player2.state]);
                                player2.setSequence(26, true);
                                player2.flags |= 0x10;
                            } else if(player2.state == 0 && a.state == 0) {
                                GameCanvas.resultReady[0] = true;
                                player2.state = 26;
                                player2.replaceFlags(stateFlagMasks[player2.state]);
                                player2.setSequence(26, true);
                                player2.flags |= 0x10;
                                a.state = 27;
                                a.replaceFlags(stateFlagMasks[a.state]);
                                a.setSequence(27, true);
                            }
                        } else if(GameCanvas.resultType == 2 && a.state == 27) {
                            if(a.animFinished) GameCanvas.resultReady[0] = true;
                        }
                    }
                    other = player2;
                    if(a.state == 39) {
                        switch(a.kind) {
                            case 0:
                            // A walking-in player1 of kind 0 stops at x GameCanvas.leftStartX and turns
                            // round. The other kinds wait for any animation other than 0 to
                            // finish. In both cases the side's quit flag is set.
                            if(a.xPos < GameCanvas.leftStartX << 8) {
                                a.xPos = GameCanvas.leftStartX << 8;
                                a.state = 0;
                                a.replaceFlags(stateFlagMasks[a.state]);
                                a.flipX = !a.flipX;
                                player1.setSequence(0, true);
                                GameCanvas.walkInDone[0] = true;
                            }
                            break;

                            case 1:
                            if(a.animFinished && a.animId != 0) {
                                player1.setSequence(0, true);
                                GameCanvas.walkInDone[0] = true;
                                a.state = 0;
                                a.replaceFlags(stateFlagMasks[a.state]);
                            }
                            break;

                            case 2:
                            if(a.animFinished && a.animId != 0) {
                                player1.setSequence(0, true);
                                GameCanvas.walkInDone[0] = true;
                                a.state = 0;
                                a.replaceFlags(stateFlagMasks[a.state]);
                            }
                            break;

                            case 3:
                            if(a.animFinished && a.animId != 0) {
                                player1.setSequence(0, true);
                                GameCanvas.walkInDone[0] = true;
                                a.state = 0;
                                a.replaceFlags(stateFlagMasks[a.state]);
                            }
                            break;

                            case 4:
                            if(a.animFinished && a.animId != 0) {
                                player1.setSequence(0, true);
                                GameCanvas.walkInDone[0] = true;
                                a.state = 0;
                                a.replaceFlags(stateFlagMasks[a.state]);
                            }
                            break;

                            case 5:
                            if(a.animFinished && a.animId != 0) {
                                player1.setSequence(0, true);
                                GameCanvas.walkInDone[0] = true;
                                a.state = 0;
                                a.replaceFlags(stateFlagMasks[a.state]);
                            }
                            break;
                        }
                        // A walking-in fighter only applies its velocity. The break skips the rest
                        // of the update, including AI, collision and camera.
                        a.xPos += a.velX;
                        a.yPos += a.velY;
                        break;
                    }
                } else {
                    // player2 repeats player1's result handling with the roles swapped: resultType
                    // 1 makes it the winner, resultType 0 the loser, and it marks resultReady[1].
                    if(GameCanvas.inputDisabled && GameCanvas.gameMode == 10) {
                        if(GameCanvas.resultType == 1) {
                            if(a.state == 26) {
                                GameCanvas.resultReady[1] = true;
                            }
                        } else if(GameCanvas.resultType == 0) {
                            if(a.state == 23 && a.animFinished && player1.state == 0 && !GameCanvas.slowMotionActive) {
                                GameCanvas.resultReady[1] = true;
                                player1.state = 26;
                                player1.replaceFlags(stateFlagMasks[player1.state]);
                                player1.setSequence(26, true);
                                player1.flags |= 0x10;
                            } else if(player1.state == 0 && a.state == 0) {
                                GameCanvas.resultReady[1] = true;
                                player1.state = 26;
                                player1.replaceFlags(stateFlagMasks[player1.state]);
                                player1.setSequence(26, true);
                                player1.flags |= 0x10;
                                a.state = 27;
                                a.replaceFlags(stateFlagMasks[a.state]);
                                a.setSequence(27, true);
                            }
                        } else if(GameCanvas.resultType == 2 && a.state == 27) {
                            if(a.animFinished) {
                                GameCanvas.resultReady[1] = true;
                            }
                        }
                    }
                    other = player1;
                    if(a.state == 39) {
                        switch(a.kind) {
                            case 0:
                            // Kind 0 walking in from the right stops at rightStartX instead and
                            // turns round.
                            if(a.xPos > GameCanvas.rightStartX << 8) {
                                a.xPos = GameCanvas.rightStartX << 8;
                                a.state = 0;
                                a.replaceFlags(stateFlagMasks[a.state]);
                                a.flipX = !a.flipX;
                                player2.setSequence(0, true);
                                GameCanvas.walkInDone[1] = true;
                            }
                            break;

                            case 1:
                            if(a.animFinished && a.animId != 0) {
                                player2.setSequence(0, true);
                                GameCanvas.walkInDone[1] = true;
                                a.state = 0;
                                a.replaceFlags(stateFlagMasks[a.state]);
                            }
                            break;

                            case 2:
                            if(a.animFinished && a.animId != 0) {
                                player2.setSequence(0, true);
                                GameCanvas.walkInDone[1] = true;
                                a.state = 0;
                                a.replaceFlags(stateFlagMasks[a.state]);
                            }
                            break;

                            case 3:
                            if(a.animFinished && a.animId != 0) {
                                player2.setSequence(0, true);
                                GameCanvas.walkInDone[1] = true;
                                a.state = 0;
                                a.replaceFlags(stateFlagMasks[a.state]);
                            }
                            break;

                            case 4:
                            if(a.animFinished && a.animId != 0) {
                                player2.setSequence(0, true);
                                GameCanvas.walkInDone[1] = true;
                                a.state = 0;
                                a.replaceFlags(stateFlagMasks[a.state]);
                            }
                            break;

                            case 5:
                            if(a.animFinished && a.animId != 0) {
                                player2.setSequence(0, true);
                                GameCanvas.walkInDone[1] = true;
                                a.state = 0;
                                a.replaceFlags(stateFlagMasks[a.state]);
                            }
                            break;
                        }
                        a.xPos += a.velX;
                        a.yPos += a.velY;
                        break;
                    }
                }
                // All fight logic below runs only in game mode 10.
                if(GameCanvas.gameMode == 10) {
                    // Example: with ammoRegenRate [60, 5], 5 is passed to rechargeAmmo whenever
                    // sceneFrames is a multiple of 60.
                    if(GameCanvas.sceneFrames % ammoRegenRate[0] == 0) {
                        a.rechargeAmmo(ammoRegenRate[1]);
                    }
                    if(a == player1) {
                        // The zero checks keep an unset per-side preset from being used as a
                        // modulus. Example: a row of [.., .., 30, 2] adds 2 whenever sceneFrames is a
                        // multiple of 30.
                        if(bonusRates[0][2] != 0 && bonusRates[0][3] != 0) if(GameCanvas.sceneFrames % bonusRates[0][2] == 0) {
                            a.rechargeAmmo(bonusRates[0][3]);
                        }
                    } else {
                        if(bonusRates[1][2] != 0 && bonusRates[1][3] != 0) if(GameCanvas.sceneFrames % bonusRates[1][2] == 0) {
                            a.rechargeAmmo(bonusRates[1][3]);
                        }
                    }
                    if(GameCanvas.sceneFrames % energyRegenRate[0] == 0) {
                        // Energy lives in stats 13 for player1 and 14 for player2, and is capped
                        // at maxEnergy.
                        int idx = (a == player1)? 13 : 14;
                        stats[idx] += energyRegenRate[1];
                        if(stats[idx] > maxEnergy) stats[idx] = (short)maxEnergy;
                    }
                    // The AI runs before the state machine, so the key flags it writes are read in
                    // the same tick. Mode flag 1 turns it off.
                    if(!GameCanvas.hasModeFlag(1)) {
                        a.thinkAi();
                    }
                    // The combo window closes comboWindowFrames ticks after the swing that opened
                    // it.
                    if(a.comboWindowOpen) {
                        a.comboWindowTimer++;
                        if(a.comboWindowTimer >= comboWindowFrames) a.comboWindowOpen = false;
                    }
                    // States 0, 13 and 36 are the idle family and accept every input. The first
                    // matching check wins and breaks, in this order: double taps, held directions,
                    // keys 1/64, 128, 32, swing keys 512/1048576, 2048 attack, 8192, 16384
                    // special, 16 and 32768.
                    switch(a.state) {
                        case 0:
                        case 13:
                        case 36:
                        if(GameCanvas.resultType == 2) {
                            a.state = 27;
                            a.replaceFlags(stateFlagMasks[a.state]);
                            a.setSequence(27, true);
                        }
                        // Keys 4/256 and 8/1024 are mirror pairs, and which one leads to state 13
                        // or 2 versus state 1 depends on flipX. isThreatened returning false turns
                        // the would-be state 13 into state 2.
                        if(GameCanvas.isDoubleTapped(a, 8) || GameCanvas.isDoubleTapped(a, 1024)) {
                            if(!a.flipX) {
                                a.state = 16;
                                a.replaceFlags(stateFlagMasks[a.state]);
                                a.setSequence(13, true);
                            } else {
                                a.state = 17;
                                a.replaceFlags(stateFlagMasks[a.state]);
                                a.setSequence(14, true);
                            }
                            create(13, 10, a.xPos, a.yPos, false);
                            break;
                        } else if(GameCanvas.isDoubleTapped(a, 4) || GameCanvas.isDoubleTapped(a, 256)) {
                            if(!a.flipX) {
                                a.state = 17;
                                a.replaceFlags(stateFlagMasks[a.state]);
                                a.setSequence(14, true);
                            } else {
                                a.state = 16;
                                a.replaceFlags(stateFlagMasks[a.state]);
                                a.setSequence(13, true);
                            }
                            create(13, 10, a.xPos, a.yPos, true);
                            break;
                        } else if(GameCanvas.isNewlyPressed(a, 4) || GameCanvas.isKeyDown(a, 4) || GameCanvas.isNewlyPressed(a, 256) || GameCanvas.isKeyDown(a, 256)) {
                            if(!a.flipX) {
                                if(!a.isThreatened(other)) {
                                    a.state = 2;
                                    a.replaceFlags(stateFlagMasks[a.state]);
                                    a.setSequence(2, true);
                                    break;
                                }
                                a.state = 13;
                                a.replaceFlags(stateFlagMasks[a.state]);
                                a.setSequence(9, false);
                                break;
                            }
                            a.state = 1;
                            a.replaceFlags(stateFlagMasks[a.state]);
                            a.setSequence(1, true);
                            break;
                        } else if(GameCanvas.isNewlyPressed(a, 8) || GameCanvas.isKeyDown(a, 8) || GameCanvas.isNewlyPressed(a, 1024) || GameCanvas.isKeyDown(a, 1024)) {
                            if(a.flipX) {
                                if(!a.isThreatened(other)) {
                                    a.state = 2;
                                    a.replaceFlags(stateFlagMasks[a.state]);
                                    a.setSequence(2, true);
                                    break;
                                }
                                a.state = 13;
                                a.replaceFlags(stateFlagMasks[a.state]);
                                a.setSequence(9, false);
                                break;
                            }
                            a.state = 1;
                            a.replaceFlags(stateFlagMasks[a.state]);
                            a.setSequence(1, true);
                            break;
                        } else if(GameCanvas.isNewlyPressed(a, 1) || GameCanvas.isNewlyPressed(a, 64) || GameCanvas.isKeyDown(a, 1) || GameCanvas.isKeyDown(a, 64)) {
                            a.state = 3;
                            a.replaceFlags(stateFlagMasks[a.state]);
                            a.setSequence(3, true);
                            break;
                        } else if(GameCanvas.isNewlyPressed(a, 128) || GameCanvas.isKeyDown(a, 128)) {
                            if(a.flipX) {
                                a.state = 5;
                                a.replaceFlags(stateFlagMasks[a.state]);
                                a.setSequence(3, true);
                                break;
                            }
                            a.state = 4;
                            a.replaceFlags(stateFlagMasks[a.state]);
                            a.setSequence(3, true);
                            break;
                        } else if(GameCanvas.isNewlyPressed(a, 32) || GameCanvas.isKeyDown(a, 32)) {
                            if(a.flipX) {
                                a.state = 4;
                                a.replaceFlags(stateFlagMasks[a.state]);
                                a.setSequence(3, true);
                                break;
                            }
                            a.state = 5;
                            a.replaceFlags(stateFlagMasks[a.state]);
                            a.setSequence(3, true);
                            break;
                        } else if(GameCanvas.isNewlyPressed(a, 512) || GameCanvas.isNewlyPressed(a, 1048576)) {
                            if(!a.comboWindowOpen) {
                                a.setSequence(28, true);
                            } else {
                                if(a.savedAnimId != 31) a.setSequence(a.savedAnimId + 1, true);
                            }
                            a.state = 28;
                            a.replaceFlags(stateFlagMasks[a.state]);
                            break;
                        } else if(GameCanvas.isNewlyPressed(a, 2048)) {
                            a.startAttack();
                            break;
                        } else if(GameCanvas.isNewlyPressed(a, 8192)) {
                            break;
                        } else if(GameCanvas.isNewlyPressed(a, 16384)) {
                            if(a.canShoot()) {
                                a.startSpecial();
                            }
                            break;
                        } else if(GameCanvas.isNewlyPressed(a, 16)) {
                            if(a.canShoot()) {
                            }
                            break;
                        } else if(GameCanvas.isNewlyPressed(a, 32768)) {
                            if(a.canShoot()) {
                            }
                            break;
                        }
                        // With no input, states 13 and 36 fall back to idle. The false reset keeps
                        // an idle loop that is already playing.
                        if(a.state == 13 || a.state == 36) {
                            a.state = 0;
                            a.replaceFlags(stateFlagMasks[a.state]);
                            a.setSequence(0, false);
                            break;
                        }
                        break;

                        // Walking states 1 and 2 react only to new presses for jumps and attacks,
                        // then keep walking while a direction is held. The false reset means the
                        // walk animation does not restart while the direction stays the same.
                        case 1:
                        case 2:
                        if(GameCanvas.isNewlyPressed(a, 1) || GameCanvas.isNewlyPressed(a, 64)) {
                            a.state = 3;
                            a.replaceFlags(stateFlagMasks[a.state]);
                            a.setSequence(3, true);
                            break;
                        } else if(GameCanvas.isNewlyPressed(a, 128)) {
                            if(a.flipX) {
                                a.state = 5;
                                a.replaceFlags(stateFlagMasks[a.state]);
                                a.setSequence(3, true);
                                break;
                            }
                            a.state = 4;
                            a.replaceFlags(stateFlagMasks[a.state]);
                            a.setSequence(3, true);
                            break;
                        } else if(GameCanvas.isNewlyPressed(a, 32)) {
                            if(a.flipX) {
                                a.state = 4;
                                a.replaceFlags(stateFlagMasks[a.state]);
                                a.setSequence(3, true);
                                break;
                            }
                            a.state = 5;
                            a.replaceFlags(stateFlagMasks[a.state]);
                            a.setSequence(3, true);
                            break;
                        } else if(GameCanvas.isNewlyPressed(a, 512) || GameCanvas.isNewlyPressed(a, 1048576)) {
                            if(!a.comboWindowOpen) {
                                a.setSequence(28, true);
                            } else {
                                if(a.savedAnimId != 31) a.setSequence(a.savedAnimId + 1, true);
                            }
                            a.state = 28;
                            a.replaceFlags(stateFlagMasks[a.state]);
                            break;
                        } else if(GameCanvas.isNewlyPressed(a, 2048)) {
                            a.startAttack();
                            break;
                        } else if(GameCanvas.isNewlyPressed(a, 8192)) {
                            break;
                        } else if(GameCanvas.isNewlyPressed(a, 16384)) {
                            if(a.canShoot()) {
                                a.startSpecial();
                            }
                            break;
                        } else if(GameCanvas.isNewlyPressed(a, 16)) {
                            if(a.canShoot()) {
                            }
                            break;
                        } else if(GameCanvas.isNewlyPressed(a, 32768)) {
                            if(a.canShoot()) {
                            }
                            break;
                        } else if(!GameCanvas.isNewlyPressed(a, 4) && !GameCanvas.isKeyDown(a, 4) && !GameCanvas.isNewlyPressed(a, 256) && !GameCanvas.isKeyDown(a, 256)) {
                            if(GameCanvas.isNewlyPressed(a, 8) || GameCanvas.isKeyDown(a, 8) || GameCanvas.isNewlyPressed(a, 1024) || GameCanvas.isKeyDown(a, 1024)) {
                                if(a.flipX) {
                                    if(!a.isThreatened(other)) {
                                        a.state = 2;
                                        a.replaceFlags(stateFlagMasks[a.state]);
                                        a.setSequence(2, false);
                                        break;
                                    }
                                    a.state = 13;
                                    a.replaceFlags(stateFlagMasks[a.state]);
                                    a.setSequence(9, false);
                                    break;
                                }
                                a.state = 1;
                                a.replaceFlags(stateFlagMasks[a.state]);
                                a.setSequence(1, false);
                                break;
                            }
                            a.state = 0;
                            a.replaceFlags(stateFlagMasks[a.state]);
                            a.setSequence(0, true);
                            break;
                        }
                        if(!a.flipX) {
                            if(!a.isThreatened(other)) {
                                a.state = 2;
                                a.replaceFlags(stateFlagMasks[a.state]);
                                a.setSequence(2, false);
                                break;
                            }
                            a.state = 13;
                            a.replaceFlags(stateFlagMasks[a.state]);
                            a.setSequence(9, false);
                            break;
                        }
                        a.state = 1;
                        a.replaceFlags(stateFlagMasks[a.state]);
                        a.setSequence(1, false);
                        break;

                        // Jump chain. Takeoff state 3, 4 or 5 adds the airborne bit and goes to
                        // state 6 with a dust effect. States 7, 8 and 9 then follow animations 5,
                        // 6 and 7; state 9 waits for landing, and state 10 plays the landing
                        // (animation 8) before idle. replaceFlags is not called in states 6-9, so
                        // the takeoff state's mask stays in force.
                        case 3:
                        if(a.animFinished) {
                            a.state = 6;
                            a.addFlags(0x40);
                            a.setSequence(4, true);
                            create(13, 10, a.xPos, a.yPos, a.flipX);
                        }
                        break;

                        case 4:
                        if(a.animFinished) {
                            a.state = 6;
                            a.addFlags(0x40);
                            a.setSequence(4, true);
                            create(13, 10, a.xPos, a.yPos, a.flipX);
                        }
                        break;

                        case 5:
                        if(a.animFinished) {
                            a.state = 6;
                            a.addFlags(0x40);
                            a.setSequence(4, true);
                            create(13, 10, a.xPos, a.yPos, !a.flipX);
                        }
                        break;

                        case 6:
                        if(a.animFinished) {
                            a.state = 7;
                            a.setSequence(5, true);
                        }
                        break;

                        case 7:
                        if(a.animFinished) {
                            a.state = 8;
                            a.setSequence(6, true);
                        }
                        break;

                        case 8:
                        if(a.animFinished) {
                            a.state = 9;
                            a.setSequence(7, true);
                        }
                        break;

                        case 9:
                        // Exact equality works because update clamps yPos to 71680 every tick, so
                        // a landed fighter sits exactly on it.
                        if(a.yPos == 71680) {
                            a.state = 10;
                            a.clearFlags(0x40);
                            a.setSequence(8, true);
                        }
                        break;

                        case 10:
                        if(a.animFinished) {
                            a.state = 0;
                            a.replaceFlags(stateFlagMasks[a.state]);
                            a.setSequence(0, true);
                            create(13, 9, a.xPos, a.yPos, a.flipX);
                        }
                        break;

                        // States 12 and 32 chain kind-specific follow-ups. State 32 goes to state
                        // 31 with animation 57 for kind 0 and animation 64 for kind 4; other kinds
                        // stay in 32.
                        case 12:
                        if(a.animFinished) {
                            a.state = 32;
                            a.setSequence(58, true);
                        }
                        break;

                        // States 14 and 15 play animation 11 into the air and land into state 10.
                        case 14:
                        if(a.animFinished) {
                            a.state = 15;
                            a.replaceFlags(stateFlagMasks[a.state]);
                            a.setSequence(11, true);
                        }
                        break;

                        case 15:
                        if(a.yPos == 71680) {
                            a.state = 10;
                            a.replaceFlags(stateFlagMasks[a.state]);
                            a.setSequence(8, true);
                        }
                        break;

                        case 16:
                        case 17:
                        // The swing cancels the double-tap move. setSequence clears animFinished,
                        // so the end check below does not undo the cancel.
                        if(GameCanvas.isNewlyPressed(a, 512) || GameCanvas.isNewlyPressed(a, 1048576)) {
                            if(!a.comboWindowOpen) {
                                a.setSequence(28, true);
                            } else {
                                if(a.savedAnimId != 31) a.setSequence(a.savedAnimId + 1, true);
                            }
                            a.state = 28;
                            a.replaceFlags(stateFlagMasks[a.state]);
                        }
                        if(a.animFinished) {
                            a.state = 0;
                            a.replaceFlags(stateFlagMasks[a.state]);
                            a.setSequence(0, true);
                        }
                        break;

                        // The knocked-down chain: 18 (animation 17, from receiveHit) → 35 (18) →
                        // 37 (20) → 19 (19), which waits in the air until landing → 20 (21, with a
                        // dust effect).
                        case 18:
                        if(a.animFinished) {
                            a.state = 35;
                            a.replaceFlags(stateFlagMasks[a.state]);
                            a.setSequence(18, true);
                        }
                        break;

                        case 19:
                        if(a.yPos == 71680) {
                            a.state = 20;
                            a.replaceFlags(stateFlagMasks[a.state]);
                            a.setSequence(21, true);
                            create(13, 9, a.xPos, a.yPos, a.flipX);
                        }
                        break;

                        case 20:
                        if(a.animFinished) {
                            // After the fall, if input is disabled and the fighter's health slot
                            // (0 or 1) is spent, it stays down in state 23 (animation 22).
                            // Otherwise it gets up through state 36 (animation 23), and the combo
                            // counter resets.
                            int idx = (a == player1)? 0 : 1;
                            if(GameCanvas.inputDisabled && stats[idx] <= 0) {
                                a.state = 23;
                                a.replaceFlags(stateFlagMasks[a.state]);
                                a.setSequence(22, true);
                                break;
                            }
                            a.state = 36;
                            a.replaceFlags(stateFlagMasks[a.state]);
                            a.setSequence(23, true);
                            GameCanvas.resetCombo();
                        }
                        break;

                        // Hit reactions 21 and 22 return to idle when their animation ends and
                        // reset the combo counter.
                        case 21:
                        case 22:
                        if(a.animFinished) {
                            a.state = 0;
                            a.replaceFlags(stateFlagMasks[a.state]);
                            a.setSequence(0, true);
                            GameCanvas.resetCombo();
                        }
                        break;

                        case 24:
                        // State 24 holds while key 512 is down and no new 1048576 press arrives.
                        if(GameCanvas.isKeyDown(a, 512) && !GameCanvas.isNewlyPressed(a, 1048576)) break;
                        a.state = 0;
                        a.replaceFlags(stateFlagMasks[a.state]);
                        a.setSequence(0, true);
                        break;

                        case 28:
                        if(a.animFinished) {
                            // Flag 1024 is set only when a state-28 swing connected. A connected
                            // swing other than animation 31 opens a comboWindowFrames window in which
                            // the next press plays savedAnimId + 1. This chains 28, 29, 30, 31,
                            // and 31 ends the chain.
                            if(a.hasFlags(1024)) {
                                a.comboWindowTimer = 0;
                                if(a.animId == 31) {
                                    a.comboWindowOpen = false;
                                } else {
                                    a.comboWindowOpen = true;
                                }
                                a.savedAnimId = a.animId;
                                if(!GameCanvas.isNewlyPressed(a, 4) && !GameCanvas.isKeyDown(a, 4) && !GameCanvas.isNewlyPressed(a, 256) && !GameCanvas.isKeyDown(a, 256)) {
                                    if(GameCanvas.isNewlyPressed(a, 8) || GameCanvas.isKeyDown(a, 8) || GameCanvas.isNewlyPressed(a, 1024) || GameCanvas.isKeyDown(a, 1024)) {
                                        if(a.flipX) {
                                            if(!a.isThreatened(other)) {
                                                a.state = 2;
                                                a.replaceFlags(stateFlagMasks[a.state]);
                                                a.setSequence(2, true);
                                                break;
                                            }
                                            a.state = 13;
                                            a.replaceFlags(stateFlagMasks[a.state]);
                                            a.setSequence(9, false);
                                            break;
                                        }
                                        a.state = 1;
                                        a.replaceFlags(stateFlagMasks[a.state]);
                                        a.setSequence(1, true);
                                        break;
                                    }
                                    a.state = 0;
                                    a.replaceFlags(stateFlagMasks[a.state]);
                                    a.setSequence(0, true);
                                    break;
                                }
                                if(!a.flipX) {
                                    if(!a.isThreatened(other)) {
                                        a.state = 2;
                                        a.replaceFlags(stateFlagMasks[a.state]);
                                        a.setSequence(2, true);
                                        break;
                                    }
                                    a.state = 13;
                                    a.replaceFlags(stateFlagMasks[a.state]);
                                    a.setSequence(9, false);
                                    break;
                                }
                                a.state = 1;
                                a.replaceFlags(stateFlagMasks[a.state]);
                                a.setSequence(1, true);
                                break;
                            }
                            a.state = 0;
                            a.replaceFlags(stateFlagMasks[a.state]);
                            a.setSequence(0, true);
                            a.comboWindowOpen = false;
                        }
                        break;

                        case 31:
                        // State 31 lands like state 9, clearing the airborne bit and going through
                        // landing state 10.
                        if(a.yPos == 71680) {
                            a.state = 10;
                            a.clearFlags(0x40);
                            a.setSequence(8, true);
                        }
                        break;

                        case 32:
                        if(a.animFinished) {
                            switch(a.kind) {
                                case 0:
                                a.state = 31;
                                a.setSequence(57, true);
                                break;

                                case 4:
                                a.state = 31;
                                a.setSequence(64, true);
                                break;
                            }
                        }
                        break;

                        case 33:
                        if(a.animFinished) {
                            a.state = 0;
                            a.replaceFlags(stateFlagMasks[a.state]);
                            a.setSequence(0, true);
                        }
                        break;

                        case 34:
                        if(a.animFinished) {
                            a.state = 0;
                            a.replaceFlags(stateFlagMasks[a.state]);
                            a.setSequence(0, true);
                        }
                        break;

                        case 35:
                        if(a.animFinished) {
                            a.state = 37;
                            a.replaceFlags(stateFlagMasks[a.state]);
                            a.setSequence(20, true);
                        }
                        break;

                        case 37:
                        if(a.animFinished) {
                            a.state = 19;
                            a.replaceFlags(stateFlagMasks[a.state]);
                            a.setSequence(19, true);
                        }
                        break;

                        // Kind 0's attack (state 40, animation 35). Box 1 acts as a spawn marker:
                        // on frames where it is not empty, a kind-6 projectile is created at its
                        // top-left through spawnChild.
                        case 40:
                        switch(a.animId) {
                            case 35:
                            if(a.animFinished) {
                                a.state = 0;
                                a.replaceFlags(stateFlagMasks[a.state]);
                                a.setSequence(0, true);
                            }
                            a.readBox(1, tmpBox);
                            if(tmpBox[0] != tmpBox[2]) {
                                a.spawnChild(a, 6, 0);
                            }
                            break;
                        }
                        break;

                        // Kind 0's special (state 42) plays animations 43, 44 and 45 in turn. At
                        // the end it goes to state 8 if still airborne, otherwise to idle. 0x1000
                        // is cleared after each part so later parts can hit.
                        case 42:
                        if(a.animFinished) {
                            a.clearFlags(0x1000);
                            if(a.animId < 45) {
                                a.setSequence(a.animId + 1, true);
                            } else if(a.hasFlags(0x40)) {
                                a.state = 8;
                                a.replaceFlags(stateFlagMasks[a.state]);
                                a.setSequence(6, true);
                            } else {
                                a.state = 0;
                                a.replaceFlags(stateFlagMasks[a.state]);
                                a.setSequence(0, true);
                            }
                        }
                        // Animation 43 tries to start the special freeze on every tick it plays.
                        // triggerSpecialFreeze itself only acts when the frame has a mode-1 box away
                        // from the origin.
                        if(a.animId == 43) {
                            a.triggerSpecialFreeze();
                        }
                        break;

                        // Kind 1's attack (state 45) plays animations 36-38, then puts the fighter
                        // on the ground and returns to idle. State 55 below does the same for kind
                        // 3, starting at animation 35.
                        case 45:
                        if(a.animFinished) {
                            if(a.animId < 38) {
                                a.setSequence(a.animId + 1, true);
                            } else {
                                if(a.yPos < 71680) {
                                    a.yPos = 71680;
                                }
                                a.state = 0;
                                a.replaceFlags(stateFlagMasks[a.state]);
                                a.setSequence(0, true);
                            }
                        }
                        break;

                        // Kind 1's special (state 49) plays animations 46-49. Reaching 49 marks
                        // the fighter airborne, and the end drops it into state 8 with the air
                        // move spent. The freeze check runs while animation 46 plays.
                        case 49:
                        if(a.animFinished) {
                            a.clearFlags(0x1000);
                            if(a.animId < 49) {
                                a.setSequence(a.animId + 1, true);
                                if(a.animId == 49) {
                                    a.addFlags(0x40);
                                }
                            } else {
                                a.airMoveReady = false;
                                a.state = 8;
                                a.replaceFlags(stateFlagMasks[a.state]);
                                a.setSequence(6, true);
                            }
                        } else if(a.animId == 46) {
                            a.triggerSpecialFreeze();
                        }
                        break;

                        case 51:
                        if(a.animFinished) {
                            a.state = 0;
                            a.replaceFlags(stateFlagMasks[a.state]);
                            a.setSequence(0, true);
                        }
                        break;

                        // Kind 2's special (state 52) plays animations 47-50 in turn.
                        case 52:
                        if(a.animFinished) {
                            if(a.animId < 50) {
                                a.setSequence(a.animId + 1, true);
                            } else {
                                a.state = 0;
                                a.replaceFlags(stateFlagMasks[a.state]);
                                a.setSequence(0, true);
                            }
                        }
                        if(a.animId == 47) {
                            a.triggerSpecialFreeze();
                        }
                        break;

                        case 55:
                        if(a.animFinished) {
                            if(a.animId < 38) {
                                a.setSequence(a.animId + 1, true);
                            } else {
                                if(a.yPos < 71680) {
                                    a.yPos = 71680;
                                }
                                a.state = 0;
                                a.replaceFlags(stateFlagMasks[a.state]);
                                a.setSequence(0, true);
                            }
                        }
                        break;

                        // Kind 3's special (state 59) plays animations 45-51. The freeze check
                        // runs while animation 45 plays.
                        case 59:
                        if(a.animFinished) {
                            a.clearFlags(0x1000);
                            if(a.animId < 51) {
                                a.setSequence(a.animId + 1, true);
                            } else {
                                a.state = 0;
                                a.replaceFlags(stateFlagMasks[a.state]);
                                a.setSequence(0, true);
                            }
                        } else if(a.animId == 45) {
                            a.triggerSpecialFreeze();
                        }
                        break;

                        // Kind 4's attack (state 60) plays animations 36 and 37. During 36 the
                        // fighter's own hit check is off (0x1000), and a kind-10 projectile with
                        // animation 8 is spawned at box 1.
                        case 60:
                        if(a.animFinished) {
                            if(a.animId < 37) {
                                a.setSequence(a.animId + 1, true);
                            } else {
                                a.state = 0;
                                a.replaceFlags(stateFlagMasks[a.state]);
                                a.setSequence(0, true);
                            }
                        }
                        if(a.animId == 36) {
                            a.addFlags(0x1000);
                            a.readBox(1, tmpBox);
                            if(tmpBox[0] != tmpBox[2]) {
                                a.spawnChild(a, 10, 8);
                            }
                        }
                        break;

                        // Kind 4's special (state 64) plays animations 56-63. Animation 56 tries
                        // the freeze, and later parts spawn kind-10 projectiles with animation 7
                        // on frames that have a box 1.
                        case 64:
                        if(a.animFinished) {
                            if(a.animId < 63) {
                                a.setSequence(a.animId + 1, true);
                            } else {
                                a.state = 0;
                                a.replaceFlags(stateFlagMasks[a.state]);
                                a.setSequence(0, true);
                            }
                        }
                        if(a.animId == 56) {
                            a.triggerSpecialFreeze();
                        } else {
                            a.readBox(1, tmpBox);
                            if(tmpBox[0] != tmpBox[2]) {
                                a.spawnChild(a, 10, 7);
                            }
                        }
                        break;

                        // Kind 5's attack (state 66) spawns a kind-11 projectile at box 1 and
                        // returns to idle when the animation ends.
                        case 66:
                        a.readBox(1, tmpBox);
                        if(tmpBox[0] != tmpBox[2]) {
                            a.spawnChild(a, 11, 0);
                        }
                        if(a.animFinished) {
                            a.state = 0;
                            a.replaceFlags(stateFlagMasks[a.state]);
                            a.setSequence(0, true);
                        }
                        break;

                        // Kind 5's special (state 67) plays animations 42 and 43. Outside 42, the
                        // fighter's own hit check is re-enabled and attack bit 8 is set.
                        case 67:
                        if(a.animFinished) {
                            if(a.animId < 43) {
                                a.setSequence(a.animId + 1, true);
                            } else {
                                a.state = 0;
                                a.replaceFlags(stateFlagMasks[a.state]);
                                a.setSequence(0, true);
                            }
                        }
                        if(a.animId == 42) {
                            a.triggerSpecialFreeze();
                        } else {
                            a.clearFlags(0x1000);
                            a.addFlags(0x8);
                        }
                        break;
                    }
                    // The air move fires once per jump, only while airborne in states 6-9 or 31
                    // and without 0x40000. airMoveReady returns only on landing, and 0x8000 stays
                    // set until the next replaceFlags.
                    if(a.hasFlags(0x40) && !a.hasFlags(0x40000) && (a.state == 6 || a.state == 7 || a.state == 8 || a.state == 9 || a.state == 31) && (GameCanvas.isNewlyPressed(a, 512) || GameCanvas.isNewlyPressed(a, 1048576))) {
                        if(a.airMoveReady && !a.hasFlags(0x8000)) {
                            a.addFlags(0x4000);
                            a.addFlags(0x8);
                            a.airMoveReady = false;
                            a.animStep = 0;
                            a.savedAnimId = a.animId;
                            a.animId = 34;
                        }
                    }
                    // The air move overrides frame directly, one animFrames entry per tick,
                    // regardless of sequence timing. Example: a list of 4 frames shows for 4
                    // ticks. Then animId goes back to savedAnimId, and 0x8000 blocks a second use.
                    if(a.hasFlags(0x4000)) {
                        a.frame = animFrames[a.getKind()][a.animStep];
                        a.animStep++;
                        if(a.animStep >= animFrames[a.getKind()].length) {
                            a.animId = a.savedAnimId;
                            a.animStep = 0;
                            a.addFlags(0x8000);
                            a.clearFlags(0x4000);
                        }
                    }
                    // Hit check, skipped in modes 8 and 32 and while 0x1000 is set. It tests this
                    // fighter's box 1 against the other's body box 0. overlapsBox leaves this
                    // fighter's box 1 in tmpBox2, which computeContact then uses.
                    if(!GameCanvas.hasModeFlag(8) && !GameCanvas.hasModeFlag(32)) {
                        other.readBox(0, tmpBox);
                        push: {
                            if(a.overlapsBox(tmpBox) && !a.hasFlags(0x1000)) {
                                a.computeContact(tmpBox2, tmpBox);
                                // Branches by victim. An untouchable victim (0x100) takes nothing,
                                // and one with 128 only gets contact effect 5. One with 16 goes to
                                // receiveHit's energy path. Otherwise hit effects play, launcher
                                // animations lift the victim, receiveHit applies damage, and
                                // effectPending arms triggersA.
                                if(!other.hasFlags(0x100)) {
                                    if(other.hasFlags(128)) {
                                        create(13, 5, lastHitPoint[0] << 8, lastHitPoint[1] << 8, a.flipX);
                                    } else {
                                        if(other.hasFlags(16)) {
                                            other.receiveHit(a, tmpBox2, tmpBox);
                                        } else {
                                            if(!other.hasFlags(0x40)) {
                                                a.spawnHitEffects();
                                                // launcherAnims lists, per kind, the attacker animations
                                                // whose hits count as knocking the victim into the
                                                // air.
                                                for(int i = 0; i < launcherAnims[a.kind].length; i++) {
                                                    if(launcherAnims[a.kind][i] == a.animId) {
                                                        // The flag must be set on the victim before
                                                        // receiveHit runs. receiveHit checks 0x40 to
                                                        // choose the knockdown state 18 over the stagger
                                                        // states 21 and 22.
                                                        other.addFlags(0x40);
                                                        break;
                                                    }
                                                }
                                            } else {
                                                a.spawnHitEffects();
                                            }
                                            other.receiveHit(a, tmpBox2, tmpBox);
                                            effectPending = true;
                                        }
                                    }
                                    // Marks a connected swing, so the end of state 28 can open the
                                    // combo window.
                                    if(a.state == 28) a.addFlags(0x400);
                                    switch(a.kind) {
                                        case 2:
                                        if(a.state == 53 || a.state == 52) break push;
                                        break;
                                        case 5:
                                        if(a.state == 69 || a.state == 67 || a.state == 68) break push;
                                        break;
                                    }
                                    // A grounded attacker backs off by pushSpeed pixels away from
                                    // the victim and is kept inside the stage. Example: pushSpeed
                                    // 3 with a box left edge of 1 gives -2, so xPos is moved
                                    // forward 2 pixels and the box ends at the edge.
                                    if(!a.hasFlags(0x40)) {
                                        a.readBox(0, tmpBox);
                                        if(!a.flipX) {
                                            a.xPos -= pushSpeed << 8;
                                            tmpBox[0] -= pushSpeed;
                                            if(tmpBox[0] < 0) a.xPos += Math.abs((0 - tmpBox[0])) << 8;
                                        } else {
                                            a.xPos += pushSpeed << 8;
                                            tmpBox[2] += pushSpeed;
                                            if(tmpBox[2] > GameCanvas.backgroundWidth) a.xPos -= Math.abs(tmpBox[2] - GameCanvas.backgroundWidth) << 8;
                                        }
                                    }
                                }
                            }
                        }
                        // With bit 16, x motion happens only while the other fighter's attack box
                        // touches this one's body, and the camera does not scroll otherwise. Bit 1
                        // stops x motion outright.
                        int scrollAllowed = 1;
                        if(!a.hasFlags(1)) {
                            if(a.hasFlags(16)) {
                                a.readBox(0, tmpBox);
                                if(!other.overlapsBox(tmpBox)) {
                                    scrollAllowed = 0;
                                } else {
                                    a.xPos += a.velX;
                                }
                            } else {
                                a.xPos += a.velX;
                            }
                        }
                        if(!a.hasFlags(2)) a.yPos += a.velY;

                        // Acceleration is added after moving, so the new velocity takes effect
                        // from the next tick.
                        a.velX += a.accelX;
                        a.velY += a.accelY;
                        // Above row 280 the fighter is airborne. At or below it, the bit is
                        // cleared and the air move is re-armed, except in state 19, which keeps
                        // the bit until its landing check runs on the next tick.
                        if(a.yPos < 71680) {
                            a.addFlags(0x40);
                        } else if(a.state != 19) {
                            a.clearFlags(0x40);
                            a.airMoveReady = true;
                        }
                        // Clamping to the ground keeps the exact-equality landing checks in the
                        // state machine valid.
                        if(a.yPos > 71680) a.yPos = 71680;
                        if(scrollAllowed == 1) a.scrollCamera(other);
                    } else {
                        // With mode flag 8 or 32, facing is not turned toward the opponent
                        // automatically. States 2 and 17 are turned into their mirror states 1 and
                        // 16 with a flip instead.
                        if(a.state == 2) {
                            a.flipX = !a.flipX;
                            a.state = 1;
                            a.replaceFlags(stateFlagMasks[a.state]);
                            a.setSequence(1, true);
                        } else if(a.state == 17) {
                            a.flipX = !a.flipX;
                            a.state = 16;
                            a.replaceFlags(stateFlagMasks[a.state]);
                            a.setSequence(13, true);
                        }
                        if(!a.hasFlags(1)) {
                            a.xPos += a.velX;
                            a.velX += a.accelX;
                        }
                        if(!a.hasFlags(2)) {
                            a.yPos += a.velY;
                            a.velY += a.accelY;
                        }
                        if(a.yPos < 71680) {
                            a.addFlags(0x40);
                        } else if(a.state != 19) {
                            a.clearFlags(0x40);
                            a.airMoveReady = true;
                        }
                        if(a.yPos > 71680) a.yPos = 71680;
                        a.scrollCamera(other);
                    }
                    // Push-out after motion keeps the two body boxes apart and both fighters
                    // inside the view.
                    a.resolveCollision(other);
                    if(!GameCanvas.hasModeFlag(8) && !GameCanvas.hasModeFlag(32)) {
                        // Unless bit 32 is set, each fighter turns to face the other every tick.
                        if(!a.hasFlags(32)) {
                            if(a.xPos < other.xPos) {
                                a.flipX = false;
                            } else {
                                a.flipX = true;
                            }
                        }
                    }
                    // Bits 8 and 16384 bring an attacking fighter to the front: this one goes to
                    // layer 14 and the other to 13.
                    if(a.hasFlags(8) || a.hasFlags(16384)) {
                        if(!GameCanvas.hasModeFlag(8) && !GameCanvas.hasModeFlag(32)) {
                            a.layer = 14;
                            if(a == player1) {
                                player2.layer = 13;
                            } else {
                                player1.layer = 13;
                            }
                        }
                    }
                    // Spawns effects matched on animation and tick.
                    this.triggerSpawn();
                }
            }
            break;

            case 6:
            case 7:
            case 10:
            case 11:
            // Projectiles stand still during a special freeze. Kind 7 frees itself when its
            // animation ends and gives its side's spawnReady back.
            if(!specialFreeze) {
                switch(this.kind) {
                    case 6:
                    this.updateKind6();
                    break;
                    case 7:
                    if(this.animFinished) {
                        markReleased(this);
                        GameCanvas.releaseActor(this.slot);
                    }
                    break;
                    case 10:
                    this.updateKind10();
                    break;
                    case 11:
                    this.updateKind11();
                    break;
                }
            }
            break;

            // Kinds 12, 13 and 15 keep updating during a freeze, which lets effect animation 8 end
            // it.
            case 12:
            this.updateTutorialPrompt();
            break;

            case 13:
            this.updateEffect();
            break;

            case 15:
            this.updateSlidingPanel();
            break;
        }
        // Runs for every kind that reaches here, but applyEvents returns unless the kind is a
        // fighter.
        applyEvents();
    }

    /**
     * Sets per-kind defaults after creation. Flag 0x20000 marks an owned projectile, seen by the
     * AI and isThreatened. Flag 0x10000 lets projectiles collide with each other. side 2 means
     * neither player until claimPlayer1 or claimPlayer2 sets 0 or 1.
     */
    public final void configure() {
        if(this.kind == -1) return;
        // Only kinds below spriteCount take their image from GameCanvas.sprites.
        if(this.kind < GameCanvas.spriteCount) this.sheet.image = GameCanvas.sprites[this.kind];
        this.side = 2;
        this.stateFlags = 0;
        Actor a = this;
        switch(this.kind) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            // Fighters start at layer 12, with the combo window closed, the air move ready and the
            // overlay step reset.
            a.layer = 12;
            a.stateFlags = 0;
            a.animStep = 0;
            a.comboWindowOpen = false;
            a.airMoveReady = true;
            break;

            case 6:
            case 7:
            case 10:
            case 11:
            a.layer = 15;
            switch(a.kind) {
                // Kind-6 and kind-11 projectiles with animation 0 switch to animation 2 on a
                // clash, and are marked as owned projectiles that can clash (0x30000). Kind 7 is
                // owned but does not clash.
                case 6:
                switch(a.animId) {
                    case 0: a.hitAnim = 2; a.replaceFlags(0x30000);
                }
                break;

                case 7:
                a.replaceFlags(0x20000);
                break;

                // Kind 10 always can clash. Animations 7-9 use state 1 of updateKind10, falling
                // until they reach the ground, and switch to 11 as their hit animation.
                case 10:
                a.replaceFlags(0x30000);
                switch(a.animId) {
                    case 7:
                    case 8:
                    case 9:
                    a.hitAnim = 11;
                    a.state = 1;
                    break;
                }
                break;

                case 11:
                switch(a.animId) {
                    case 0: a.hitAnim = 2; a.replaceFlags(0x30000);
                }
                break;
            }
            break;

            case 16:
            a.layer = 12;
            break;

            case 12:
            a.layer = 11;
            break;

            case 13:
            a.layer = 15;
            switch(a.animId) {
                // Creating animation 8 of kind 13 freezes the fight: paint advances only the freeze
                // effects, and update stops counting ticks.
                case 8: Actor.specialFreeze = true; break;
                case 11: a.layer = 11; break;
            }
            break;

            // The sliding panel sits at the view centre on row 320 (81920 >> 8) and keeps the menu
            // inactive until it closes.
            case 15:
            Actor.menuActive = false;
            a.layer = 15;
            a.xPos = (120 + GameCanvas.cameraX2) << 8;
            a.yPos = 81920;
            panelPressCount = 0;
            menuSliding = false;
            break;
        }
    }

    /**
     * A four-press panel. Animation 0 plays an intro and then starts a slide for animation 1. Even
     * press counts slide in from -139 toward 0, and odd ones from 240 toward 101, 40 pixels per
     * tick. Example: -139, -99, -59, -19, then 21 clamps to 0. Each swing-key press replays the
     * intro; the fourth press re-enables the menu and frees the panel.
     */
    private void updateSlidingPanel() {
        Actor a = this;
        switch(a.animId) {
            case 0:
            if(a.animFinished) {
                a.setSequence(1, true);
                menuSliding = true;
                if(panelPressCount % 2 == 0) {
                    menuOffset = -139;
                } else {
                    menuOffset = 240;
                }
            }
            break;

            case 1:
            if(menuSliding) {
                if(panelPressCount % 2 == 0) {
                    menuOffset += 40;
                    if(menuOffset >= 0) {
                        menuOffset = 0;
                        menuSliding = false;
                    }
                } else {
                    menuOffset -= 40;
                    // 102 - 1 is 101. Example: the odd slide runs 240, 200, 160, 120, then 80
                    // clamps to 101.
                    if(menuOffset <= 102 - 1) {
                        menuOffset = 102 - 1;
                        menuSliding = false;
                    }
                }
            }
            if(GameCanvas.isKeyPressed(1048576) || GameCanvas.isKeyPressed(512)) {
                panelPressCount++;
                if(panelPressCount < 4) {
                    a.setSequence(0, true);
                    return;
                } else {
                    menuActive = true;
                    GameCanvas.releaseActor(a.slot);
                }
            }
            break;
        }
    }

    /**
     * When animation 17 ends, the prompt moves on to animation 18 once the tutorial is done, or
     * otherwise to the animation named by the current tutorial row.
     */
    private void updateTutorialPrompt() {
        Actor a = this;
        switch(a.animId) {
            case 17:
            if(a.animFinished) {
                if(GameCanvas.tutorialDone) {
                    a.setSequence(18, true);
                } else {
                    // The next animation comes from column 2 of tutorialScripts, at row dialogIndex +
                    // playerHero * dialogStride.
                    a.setSequence(GameCanvas.tutorialScripts[GameCanvas.dialogIndex + GameCanvas.playerHero * GameCanvas.dialogStride][2], true);
                }
            }
            break;
        }
    }

    /**
     * Resets a round: health slots 0-3 to maxHealth read from label 1, specials, counters, energy,
     * clock, freeze, spawn flags, combo, blink and result state. stats must already exist, so
     * initStage runs first, and roundTime and maxEnergy come from loadLevelData.
     */
    static void resetStats() {
        maxHealth = Integer.parseInt(GameCanvas.labels[1]);
        stats[0] = (short)maxHealth;
        stats[1] = (short)maxHealth;
        stats[2] = (short)maxHealth;
        stats[3] = (short)maxHealth;
        stats[4] = 0;
        stats[5] = 0;
        stats[6] = 0;
        stats[7] = 0;
        stats[8] = (short)roundTime;
        stats[9] = 10;
        stats[11] = (short)GameCanvas.cameraX2;
        stats[12] = 0;
        stats[13] = (short)maxEnergy;
        stats[14] = (short)maxEnergy;
        stats[19] = -1;
        stats[20] = -1;
        stats[21] = -1;
        GameCanvas.roundTimer = roundTime;
        GameCanvas.clearPending = false;
        Actor.effectPending = false;
        Actor.spawnReady = new boolean[2];
        specialFreeze = false;
        Actor.spawnReady[0] = true;
        Actor.spawnReady[1] = true;
        GameCanvas.resetCombo();
        GameCanvas.blinkFlags = new boolean[2];
        GameCanvas.inputDisabled = false;
        GameCanvas.resultReady = new boolean[2];
        GameCanvas.resultType = -1;
    }

    /**
     * Only row 1 of bonusRates is filled from a preset, and not when mode flag 16 or 1 is set.
     * Row 0 stays all zero.
     */
    static void initStage() {
        Actor.bonusRates = new short[2][4];
        if(!GameCanvas.hasModeFlag(16) && !GameCanvas.hasModeFlag(1)) {
            bonusRates[1][0] = bonusPresets[GameCanvas.bonusIndex][0];
            bonusRates[1][1] = bonusPresets[GameCanvas.bonusIndex][1];
            bonusRates[1][2] = bonusPresets[GameCanvas.bonusIndex][2];
            bonusRates[1][3] = bonusPresets[GameCanvas.bonusIndex][3];
        }
        // stats is reallocated here, so values such as the knockout counts 15 and 16 start from
        // zero for each stage.
        stats = new short[25];
        GameCanvas.roundOver = false;
        stats[10] = 0;
        stats[15] = 0;
        stats[16] = 0;
        GameCanvas.maxCombo = 0;
        GameCanvas.resetBonuses();
    }

    /**
     * Copies per-tick values into stats for GameCanvas: camera positions, clock, game mode, freeze
     * and the pending fill colour.
     */
    static void syncStats() {
        stats[11] = (short)GameCanvas.cameraX2;
        stats[12] = 0;
        stats[8] = (short)GameCanvas.roundTimer;
        stats[9] = (short)GameCanvas.gameMode;
        stats[23] = (short)GameCanvas.cameraX;
        // stats 24 mirrors specialFreeze as 1 or 0. Slots 19-21 carry the pending fill colour, or -1.
        if(specialFreeze) {
            stats[24] = 1;
        } else {
            stats[24] = 0;
        }
        if(GameCanvas.clearPending) {
            stats[19] = (short)GameCanvas.fillRed;
            stats[20] = (short)GameCanvas.fillGreen;
            stats[21] = (short)GameCanvas.fillBlue;
        } else {
            stats[19] = -1;
            stats[20] = -1;
            stats[21] = -1;
        }
    }

    /**
     * Parses all tables from GameCanvas.labels by fixed label index. Per-hero tables use one label
     * per row, since position grows by the row count. Example for triggersA: row counts 3 and 2
     * place hero 0 at labels 85-87 and hero 1 at 88-89; triggersB starts at 133. bonusPresets is
     * parsed here, so this must run before initStage.
     */
    static void loadLevelData() {
        heroCount = Integer.parseInt(GameCanvas.labels[0]);
        maxHealth = Integer.parseInt(GameCanvas.labels[1]);
        maxLimit = Integer.parseInt(GameCanvas.labels[8]);
        maxEnergy = Integer.parseInt(GameCanvas.labels[9]);
        Integer.parseInt(GameCanvas.labels[10]);
        ammoRegenRate = GameData.parseShorts(GameCanvas.labels[11]);
        energyRegenRate = GameData.parseShorts(GameCanvas.labels[12]);
        counterLimit = Integer.parseInt(GameCanvas.labels[13]);
        roundTime = Integer.parseInt(GameCanvas.labels[14]) * 12;
        hitTakenCharge = Integer.parseInt(GameCanvas.labels[15]);
        attackStartCharge = Integer.parseInt(GameCanvas.labels[16]);
        hitLandedCharge = Integer.parseInt(GameCanvas.labels[17]);
        triggersA = new short[heroCount][][];
        triggersB = new short[heroCount][][];
        short[][] trigCountsA = GameData.parseRows(73, heroCount);
        short[][] trigCountsB = GameData.parseRows(79, heroCount);
        int position = 85;
        int i = 0;
        while(i < heroCount) {
            triggersA[i] = GameData.parseRows(position, trigCountsA[i][0]);
            position += trigCountsA[i][0];
            i++;
        }
        position = 85 + 48;
        i = 0;
        while(i < heroCount) {
            triggersB[i] = GameData.parseRows(position, trigCountsB[i][0]);
            position += trigCountsB[i][0];
            i++;
        }
        animFrames = GameData.parseRows(61, heroCount);
        pushSpeed = Integer.parseInt(GameCanvas.labels[18]);
        comboWindowFrames = Integer.parseInt(GameCanvas.labels[19]);
        launcherAnims = GameData.parseRows(67, heroCount);
        extraCount = Integer.parseInt(GameCanvas.labels[189]);
        GameData.parseRows(190, extraCount);
        reactionTable = GameData.parseRows(165, heroCount);
        damageByFrame = GameData.parseRows(171, heroCount << 1);
        int slowMotionCount = Integer.parseInt(GameCanvas.labels[32]);
        GameCanvas.slowMotionRows = GameData.parseRows(33, slowMotionCount);
        GameCanvas.slowMotionColors = GameData.parseRows(47, slowMotionCount);
        GameData.parseRows(20, heroCount << 1);
        aiWaitRange = GameData.parseShorts(GameCanvas.labels[442]);
        nearRange = Integer.parseInt(GameCanvas.labels[443]);
        zoneRanges = GameData.parseRows(447, heroCount << 1);
        guardChance = new short[3];
        for(int k = 0; k < 3; k++) {
            guardChance[k] = (short)Integer.parseInt(GameCanvas.labels[k + 444]);
        }
        // Attack patterns follow the zone rows, starting at label 447 + heroCount * 2. Each of
        // the six blocks per actor is a count label followed by count * 3 row labels, one group
        // for each of the three values of aiTier. Example: heroCount 6 starts at 459; a count of
        // "2" reads rows 460-465, and the next block starts at 466.
        int patternLabel = 447 + (Actor.heroCount << 1);
        attackPatterns = new short[heroCount][6][][];
        for(int actorIdx = 0; actorIdx < heroCount; actorIdx++) {
            for(int blockIdx = 0; blockIdx < 6; blockIdx++) {
                int count = Integer.parseInt(GameCanvas.labels[patternLabel]) * 3;
                attackPatterns[actorIdx][blockIdx] = GameData.parseRows(patternLabel + 1, count);
                patternLabel += count + 1;
            }
        }
        GameCanvas.loadTutorialScript();
        int rowCount = Integer.parseInt(GameCanvas.labels[354]);
        Integer.parseInt(GameCanvas.labels[355]);
        Integer.parseInt(GameCanvas.labels[356]);
        GameData.parseRows(357, rowCount * 5);
        // The names are split at commas; for example, "a,b,c" fills three entries. images is sized
        // to their count, and the label text and the names are then dropped.
        Actor.levelNames = new String[Integer.parseInt(GameCanvas.labels[438])];
        String current = GameCanvas.labels[439];
        int p = 0;
        i = 0;
        int next;
        while((next = current.indexOf(",", p)) != -1) {
            levelNames[i] = current.substring(p, next);
            p = next + 1;
            i++;
        }
        levelNames[i] = current.substring(p, current.length());
        GameCanvas.labels[439] = null;
        Actor.images = new Image[Actor.levelNames.length];
        levelNames = null;
        spawnEvents = GameData.parseRows(183, Actor.heroCount);
        bonusPresets = GameData.parseRows(2, Actor.heroCount);
    }

    /**
     * Creates at most one effect per tick: the first row whose animation and tick both match.
     */
    private void triggerSpawn() {
        short[] events;
        if((events = spawnEvents[this.kind]) == null) return;
        int count = events.length / 3;
        for(int i = 0; i < count; i++) {
            if(events[i * 3] == this.animId) { // entries: [animId, tickCount, effect]
                if(this.tickCount == events[(i * 3) + 1]) {
                    create(13, events[(i * 3) + 2], this.xPos, this.yPos, this.flipX);
                    break;
                }
            }
        }
    }

    /**
     * Drops every loaded image and then asks the VM to collect garbage.
     */
    static void unloadImages() {
        for(int i = 0; i < Actor.images.length; i++) {
            Actor.images[i] = null;
        }
        System.gc();
    }

    /**
     * Looks up the fighter's current frame in its own damage row of (frame, damage) pairs. The
     * first match wins; with no match the damage is 0, and it is always 0 once input is disabled.
     * Example: row [12, 8, 13, 10] gives 10 on frame 13.
     */
    private int getAttackDamage() {
        if(GameCanvas.inputDisabled) return 0;
        int index = this.kind;
        for(int i = 0; i < damageByFrame[index << 1].length; i+= 2) {
            if(this.frame == damageByFrame[index << 1][i]) return damageByFrame[index << 1][i + 1];
        }
        return 0;
    }

    /**
     * The same lookup for a projectile, but in the odd row of its owner's kind. The owner is found
     * through ownerSlot, so that slot must still hold the fighter.
     */
    private int getProjectileDamage() {
        if(GameCanvas.inputDisabled) return 0;
        int kind = GameCanvas.actors[this.ownerSlot].kind;
        for(int i = 0; i < damageByFrame[(kind << 1) + 1].length; i+= 2) {
            if(this.frame == damageByFrame[(kind << 1) + 1][i]) return damageByFrame[(kind << 1) + 1][i + 1];
        }
        return 0;
    }

    /**
     * Creates the effects for a landed hit at lastHitPoint, so computeContact must run first. A
     * reactionTable row matching animation and tick adds its own effect plus effect 4; otherwise
     * effect 3 plays alone.
     */
    private void spawnHitEffects() {
        int index = this.kind;
        for(int i = 0; i < reactionTable[index].length / 3; i++) {
            short anim = reactionTable[index][(i * 3) + 0];
            short reactionTick = reactionTable[index][(i * 3) + 1];
            short type  = reactionTable[index][(i * 3) + 2];
            if(this.animId == anim && this.tickCount == reactionTick) {
                create(13,  type, lastHitPoint[0] << 8, lastHitPoint[1] << 8, this.flipX);
                create(13,     4, lastHitPoint[0] << 8, lastHitPoint[1] << 8, this.flipX);
                return;
            }
        }
        create(13,     3, lastHitPoint[0] << 8, lastHitPoint[1] << 8, this.flipX);
    }

    /**
     * Fill-colour triggers. effectPending is set by the attacker's own update just before this
     * call, so the attacker's triggersA rows are matched on the tick its hit lands. triggersB rows
     * are matched every tick.
     */
    private void applyEvents() {
        if(!isPlayerKind(this.kind)) return;
        if(effectPending) {
            applyTriggers(triggersA);
            effectPending = false;
        }
        applyTriggers(triggersB);
    }

    /**
     * Sets the pending fill colour from the first row of this kind whose animation and tick match.
     * Example: row [40, 3, 255, 0, 0, 7, 0, 0, 255] has (9 - 1) / 4 = 2 groups: red at tick 3 and
     * blue at tick 7 of animation 40.
     */
    private void applyTriggers(short[][][] triggers) {
        int index = this.kind;
        for(int i = 0; i < triggers[index].length; i++) {
            if(triggers[index][i][0] == this.animId) {
                for(int j = 0; j < (triggers[index][i].length - 1) / 4; j++) { // entries after the anim: [tickCount, red, green, blue]
                    if(this.tickCount == triggers[index][i][1 + (j << 2)]) {
                        GameCanvas.clearPending = true;
                        GameCanvas.fillRed = triggers[index][i][2 + (j << 2)];
                        GameCanvas.fillGreen = triggers[index][i][3 + (j << 2)];
                        GameCanvas.fillBlue = triggers[index][i][4 + (j << 2)];
                        return;
                    }
                }
            }
        }
    }

    /**
     * Win and lose poses are animations 26 and 27, the same ones the result code in update plays.
     */
    static boolean isInWinPose(Actor a) {
        return a.animId == 26;
    }

    static boolean isInLosePose(Actor a) {
        return a.animId == 27;
    }

    /**
     * Starts entrance animation 33 from its first frame.
     */
    static void playEntrance(Actor a) {
        a.setSequence(33, true);
    }

    /**
     * Kinds 0 and 5 can only start this attack while their side has no child out. Every started
     * attack charges the meter by attackStartCharge.
     */
    private void startAttack() {
        Actor a = this;
        switch(a.kind) {
            case 0:
            if(canSpawnChild(a)) {
                a.state = 40;
                a.replaceFlags(stateFlagMasks[a.state]);
                a.setSequence(35, true);
                a.rechargeAmmo(attackStartCharge);
            }
            break;

            case 1:
            a.state = 45;
            a.replaceFlags(stateFlagMasks[a.state]);
            a.setSequence(36, true);
            a.rechargeAmmo(attackStartCharge);
            break;

            case 2:
            a.state = 51;
            a.replaceFlags(stateFlagMasks[a.state]);
            a.setSequence(36, true);
            a.rechargeAmmo(attackStartCharge);
            break;

            case 3:
            a.state = 55;
            a.replaceFlags(stateFlagMasks[a.state]);
            a.setSequence(35, true);
            a.rechargeAmmo(attackStartCharge);
            break;

            case 4:
            a.state = 60;
            a.replaceFlags(stateFlagMasks[a.state]);
            a.setSequence(36, true);
            a.rechargeAmmo(attackStartCharge);
            break;

            case 5:
            if(canSpawnChild(a)) {
                a.state = 66;
                a.replaceFlags(stateFlagMasks[a.state]);
                a.setSequence(35, true);
                a.rechargeAmmo(attackStartCharge);
            }
            break;
        }
    }

    /**
     * Starts the kind's special state and animation and spends one unit. update calls it only
     * after canShoot allows it.
     */
    private void startSpecial() {
        Actor a = this;
        switch(a.kind) {
            case 0:
            a.state = 42;
            a.replaceFlags(stateFlagMasks[a.state]);
            a.setSequence(43, true);
            a.consumeAmmo();
            break;

            case 1:
            a.state = 49;
            a.replaceFlags(stateFlagMasks[a.state]);
            a.setSequence(46, true);
            a.consumeAmmo();
            break;

            case 2:
            a.state = 52;
            a.replaceFlags(stateFlagMasks[a.state]);
            a.setSequence(47, true);
            a.consumeAmmo();
            break;

            case 3:
            a.state = 59;
            a.replaceFlags(stateFlagMasks[a.state]);
            a.setSequence(45, true);
            a.consumeAmmo();
            break;

            case 4:
            a.state = 64;
            a.replaceFlags(stateFlagMasks[a.state]);
            a.setSequence(56, true);
            a.consumeAmmo();
            break;

            case 5:
            a.state = 67;
            a.replaceFlags(stateFlagMasks[a.state]);
            a.setSequence(42, true);
            a.consumeAmmo();
            break;
        }
    }

    /**
     * Makes this actor player1 (side 0). With mode flag 1, 8 or 32, it starts idle instead of
     * walking in.
     */
    final void claimPlayer1() {
        Actor.player1 = this;
        this.side = 0;
        if(!GameCanvas.hasModeFlag(1) && !GameCanvas.hasModeFlag(8) && !GameCanvas.hasModeFlag(32)) {
            // Without mode flag 1, 8 or 32, the game starts the player's entrance. Otherwise the state is
            // simply forced to idle.
            GameCanvas.startPlayer1Entrance();
        } else {
            Actor.player1.state = 0;
        }
    }

    /**
     * Same as claimPlayer1 for player2, and it also clears the AI mode, since thinkAi drives
     * player2.
     */
    final void claimPlayer2() {
        Actor.player2 = this;
        this.side = 1;
        if(!GameCanvas.hasModeFlag(1) && !GameCanvas.hasModeFlag(8) && !GameCanvas.hasModeFlag(32)) {
            GameCanvas.startPlayer2Entrance();
        } else {
            Actor.player2.state = 0;
        }
        aiFlags = 0;
    }

    /**
     * Replaces all bits, including 0x40 and the air-move bits. update sets 0x40 again from yPos on
     * every tick.
     */
    private void replaceFlags(int f) {
        this.stateFlags = 0;
        addFlags(f);
    }

    private void addFlags(int f) {
        this.stateFlags |= f;
    }

    private boolean hasFlags(int f) {
        if((this.stateFlags & f) != 0) return true;
        return false;
    }

    /**
     * f ^ -1 is the bitwise complement of f, so only the bits in f are cleared.
     */
    private void clearFlags(int f) {
        this.stateFlags &= f ^ -1;
    }

    /**
     * Mode flag 2 allows the move with no units. Otherwise the side needs at least one unit in stats 4
     * or 5.
     */
    private boolean canShoot() {
        if(GameCanvas.hasModeFlag(2)) return true;
        if(this == Actor.player1) {
            if(stats[4] > 0) {
                return true;
            }
        } else if(this == Actor.player2) {
            if(stats[5] > 0) {
                return true;
            }
        }
        return false;
    }

    private void consumeAmmo() {
        Actor a = this;
        // Mode flags 1 and 128 make specials free. The count never goes below 0.
        if(GameCanvas.hasModeFlag(1) || GameCanvas.hasModeFlag(128)) {
            return;
        } else if(a == player1) {
            stats[4]--;
            GameCanvas.blinkFlags[0] = true;
            if(stats[4] < 0) stats[4] = 0;
        } else if(a == player2) {
            stats[5]--;
            GameCanvas.blinkFlags[1] = true;
            if(stats[5] < 0) stats[5] = 0;
        }
    }

    /**
     * Adds amount to the side's meter counter (6 or 7) while the counter is below counterLimit and
     * units (4 or 5) are below maxLimit. A full counter converts into one unit and resets to 0,
     * dropping any excess. Example: counterLimit 100, counter 90, amount 20: 110 becomes one unit
     * and the counter goes to 0. Any actor other than player1 charges player2's slots.
     */
    private void rechargeAmmo(int amount) {
        if(this == player1) {
            if(stats[6] < counterLimit && stats[4] < maxLimit) {
                stats[6] += amount;
            }
            if(stats[6] >= counterLimit) {
                if(stats[4] < maxLimit) {
                    stats[4]++;
                    GameCanvas.blinkFlags[0] = true;
                }
                stats[6] = 0;
            }
        } else {
            if(stats[7] < counterLimit && stats[5] < maxLimit) {
                stats[7] += amount;
            }
            if(stats[7] >= counterLimit) {
                if(stats[5] < maxLimit) {
                    stats[5]++;
                    GameCanvas.blinkFlags[1] = true;
                }
                stats[7] = 0;
            }
        }
    }

    /**
     * AI modes are exclusive. Setting one flag wipes the others, and aiFlags, aiIndex and the
     * AI tick counters are static, so only one AI actor can run at a time.
     */
    private void setAiFlag(int f) {
        aiFlags = 0;
        aiFlags |= f;
    }

    private static boolean hasAiFlag(int f) {
        if((aiFlags & f) != 0) return true;
        return false;
    }

    private static void clearAiFlag(int f) {
        aiFlags &= f ^ -1;
    }

    /**
     * Builds player2's input for this tick. It picks a distance zone and a situation group and
     * rolls a weighted row of attackPatterns. It then answers a threat, or continues a running AI
     * mode (8 jump-swing, 16 jump-attack, 4 follow-up chain, 2 wait, 1 hold direction), or, when
     * idle, starts the rolled action.
     */
    private void thinkAi() {
        Actor a = this;
        // Only player2 is driven here, and not when mode flag 16 is set. The method clears the input
        // flags and then writes synthetic new-press, key-down and double-tap flags that the state machine
        // reads as if they came from the player.
        if(a == player2 && !GameCanvas.hasModeFlag(16)) {
            GameCanvas.clearInputFlags();
            int animId = GameCanvas.opponentHero;
            // Distance in pixels between the fighters, used to choose the zone.
            int range = Math.abs(player1.xPos - a.xPos) >> 8;
            int zoneIdx = 0;
            for(int i = 0; i < 2; i++) {
                if(zoneRanges[(animId << 1) + i][0] <= range && zoneRanges[(animId << 1) + i][1] > range) {
                    zoneIdx = i;
                    break;
                }
            }
            boolean nearby = false;
            Actor obj;
            for(int i = GameCanvas.activeHead; i >= 0; i = GameCanvas.nextActor[i]) {
                obj = GameCanvas.actors[i];
                if(obj.hasFlags(0x20000) && obj.ownerSlot != a.slot) {
                    if(Math.abs(obj.xPos - a.xPos) >> 8 <= nearRange) {
                        nearby = true;
                        break;
                    }
                }
            }
            // Group 1 means an enemy projectile is within nearRange, 0 means player1 is attacking
            // (bit 8), and 2 covers everything else. Example: zone 1 and group 2 use block 5.
            int group;
            if(nearby) {
                group = 1;
            } else if(player1.hasFlags(8)) {
                group = 0;
            } else {
                group = 2;
            }
            short[][] patterns = attackPatterns[animId][group + (zoneIdx * 3)];
            int best = 0;
            int roll = GameData.randomInt(0, 99);
            int rowsPerZone = patterns.length / 3;
            // Example: weights 30, 50 and 20 with a roll of 65 give running sums 30 and 80, so the
            // second row is chosen.
            int sum = 0;
            // pick the first entry of this tier's block whose cumulative weight reaches the roll
            for(int i = Actor.aiTier * rowsPerZone; i < (Actor.aiTier * rowsPerZone) + rowsPerZone; i++) {
                sum += patterns[i][0];
                if(sum >= roll) {
                    best = i;
                    break;
                }
            }
            int index = best - (rowsPerZone * Actor.aiTier);
            // When threatened at close range while idle or walking, the AI holds, with a chance of
            // guardChance[aiTier] percent, the direction key that the state machine turns into
            // state 13 under threat. It holds for a random 10 to 25 ticks. In state 20, after a
            // fall, it holds the same key for 10 ticks.
            if(a.isThreatened(player1) && zoneIdx == 0 && (a.state == 0 || a.state == 1 || a.state == 2)) {
                if(GameData.randomInt(0, 100) <= guardChance[Actor.aiTier]) {
                    if(a.xPos < player1.xPos) {
                        GameCanvas.addKeyDownFlags(4);
                        Actor.aiDir = 4;
                    } else {
                        GameCanvas.addKeyDownFlags(8);
                        Actor.aiDir = 8;
                    }
                    setAiDelay(10, 25);
                    a.setAiFlag(1);
                    return;
                }
            } else if(a.state == 20) {
                if(a.xPos < player1.xPos) {
                    GameCanvas.addKeyDownFlags(4);
                    Actor.aiDir = 4;
                } else {
                    GameCanvas.addKeyDownFlags(8);
                    Actor.aiDir = 8;
                }
                setAiDelay(10, 10);
                a.setAiFlag(1);
                return;
            }
            // Entering a 0x40000 state drops any running AI mode.
            if(a.hasFlags(0x40000)) {
                Actor.aiFlags = 0;
            }
            // Mode 8, set after a jump, swings once player1 is within 10 pixels (2560 >> 8) and
            // gives up on landing (state 10). Mode 16 attacks at the jump's state 7.
            if(a.hasAiFlag(8)) {
                if(Math.abs(player1.xPos - a.xPos) <= 2560) {
                    GameCanvas.addNewPressFlags(512);
                    Actor.aiFlags = 0;
                }
                if(a.state == 10) Actor.aiFlags = 0;
                return;
            } else if(a.hasAiFlag(16)) {
                if(a.state == 7) {
                    GameCanvas.addNewPressFlags(2048);
                    Actor.aiFlags = 0;
                }
                if(a.state == 10) Actor.aiFlags = 0;
                return;
            } else if(a.hasAiFlag(4)) {
                if(!player1.hasFlags(0x40000) && !player1.hasFlags(16)) {
                    a.clearAiFlag(4);
                    return;
                } else {
                    if(Actor.aiIndex < (a.aiPattern.length - 2) / 2 && a.state == 0) {
                        if(GameData.randomInt(0, 100) <= a.aiPattern[1 + (Actor.aiIndex << 1) + 1]) {
                            short action = a.aiPattern[1 + ((Actor.aiIndex << 1) + 2)];
                            if(action < 10) {
                                GameCanvas.addNewPressFlags(1 << (action + 4));
                            } else {
                                switch(action) {
                                    case 30:
                                    GameCanvas.addNewPressFlags(0x4000);
                                    break;
                                }
                            }
                            Actor.aiIndex++;
                            return;
                        } else {
                            a.clearAiFlag(4);
                            return;
                        }
                    }
                }
                return;
            } else if(a.hasAiFlag(2)) {
                if(aiTicks >= aiTickLimit) {
                    a.clearAiFlag(2);
                    return;
                } else {
                    aiTicks++;
                }
                return;
            } else if(a.hasAiFlag(1)) {
                if(aiTicks >= aiTickLimit) {
                    a.clearAiFlag(1);
                    return;
                } else {
                    GameCanvas.addKeyDownFlags(Actor.aiDir);
                    aiTicks++;
                }
                return;
            } else if(a.state == 0) {
                try {
                    if(patterns[index][1] < 10) {
                        // Actions below 10 map to a new press of key 1 << (action + 4). For example, action
                        // 0 presses key 16 and action 3 presses key 128.
                        GameCanvas.addNewPressFlags(1 << (4 + patterns[index][1]));
                        // A row longer than one value starts mode 4, so its follow-up pairs run on
                        // later idle ticks.
                        if(patterns[index].length > 1) {
                            a.aiPattern = new short[patterns[index].length];
                            System.arraycopy(patterns[index], 0, a.aiPattern, 0, patterns[index].length);
                            Actor.aiIndex = 0;
                            a.comboWindowOpen = false;
                            a.setAiFlag(4);
                            return;
                        } else {
                            return;
                        }
                    } else {
                        switch(patterns[index][1]) {
                            case 10:
                            // Actions 10 and 20 are mirror images: for the same relative position
                            // they hold opposite direction keys. The same holds for 11/21,
                            // 12/22, 13/23 and 14/24.
                            if(a.xPos < player1.xPos) {
                                GameCanvas.addKeyDownFlags(8);
                                Actor.aiDir = 8;
                            } else {
                                GameCanvas.addKeyDownFlags(4);
                                Actor.aiDir = 4;
                            }
                            setAiDelay(patterns[index][2], patterns[index][3]);
                            a.setAiFlag(1);
                            return;

                            // Action codes: 11/21 double-tap, 12/22 press a diagonal jump key, and
                            // 13/23 and 14/24 do the same, then enter mode 8 or 16. 30 presses the
                            // special key, 40 presses key 32768, and 50 waits for a random
                            // aiWaitRange time.
                            case 11:
                            if(a.xPos < player1.xPos) {
                                GameCanvas.addDoubleTapFlags(8);
                            } else {
                                GameCanvas.addDoubleTapFlags(4);
                            }
                            return;

                            case 12:
                            if(a.xPos < player1.xPos) {
                                GameCanvas.addNewPressFlags(128);
                            } else {
                                GameCanvas.addNewPressFlags(32);
                            }
                            return;

                            case 13:
                            if(a.xPos < player1.xPos) {
                                GameCanvas.addNewPressFlags(128);
                            } else {
                                GameCanvas.addNewPressFlags(32);
                            }
                            a.setAiFlag(8);
                            return;

                            case 14:
                            if(a.xPos < player1.xPos) {
                                GameCanvas.addNewPressFlags(128);
                            } else {
                                GameCanvas.addNewPressFlags(32);
                            }
                            a.setAiFlag(16);
                            return;

                            case 20:
                            if(a.xPos < player1.xPos) {
                                GameCanvas.addKeyDownFlags(4);
                                Actor.aiDir = 4;
                            } else {
                                GameCanvas.addKeyDownFlags(8);
                                Actor.aiDir = 8;
                            }
                            setAiDelay(patterns[index][2], patterns[index][3]);
                            a.setAiFlag(1);
                            return;

                            case 21:
                            if(a.xPos < player1.xPos) {
                                GameCanvas.addDoubleTapFlags(4);
                            } else {
                                GameCanvas.addDoubleTapFlags(8);
                            }
                            return;

                            case 22:
                            if(a.xPos < player1.xPos) {
                                GameCanvas.addNewPressFlags(32);
                            } else {
                                GameCanvas.addNewPressFlags(128);
                            }
                            return;

                            case 23:
                            if(a.xPos < player1.xPos) {
                                GameCanvas.addNewPressFlags(32);
                            } else {
                                GameCanvas.addNewPressFlags(128);
                            }
                            a.setAiFlag(8);
                            return;

                            case 24:
                            if(a.xPos < player1.xPos) {
                                GameCanvas.addNewPressFlags(32);
                            } else {
                                GameCanvas.addNewPressFlags(128);
                            }
                            a.setAiFlag(16);
                            return;

                            case 30:
                            GameCanvas.addNewPressFlags(16384);
                            return;

                            case 40:
                            GameCanvas.addNewPressFlags(32768);
                            return;

                            case 50:
                            setAiDelay(Actor.aiWaitRange[0], Actor.aiWaitRange[1]);
                            a.setAiFlag(2);
                            return;
                        }
                    }
                } catch(Exception ex) { return; }
            }
        }
    }

    /**
     * Restarts the AI timer with a random limit between min and max.
     */
    private static void setAiDelay(int min, int max) {
        aiTicks = 0;
        aiTickLimit = GameData.randomInt(min, max);
    }

    /**
     * Mode flags 8 and 32 always give false. Otherwise the answer is true when obj has flag 8
     * or has its combo window open, or when a projectile not owned by this actor is moving away from its owner
     * toward this actor's side.
     */
    private boolean isThreatened(Actor obj) {
        Actor a = this;
        if(GameCanvas.hasModeFlag(8) || GameCanvas.hasModeFlag(32)) return false;
        if(obj.hasFlags(8) || obj.comboWindowOpen) return true;

        Actor shotActor;
        // The direction test uses the projectile's velocity relative to its owner, not the
        // projectile's own position. Example: an owner to the right of this actor with velX below
        // 0 counts as a threat.
        for(int i = GameCanvas.activeHead; i >= 0; i = GameCanvas.nextActor[i]) {
            shotActor = GameCanvas.actors[i];
            if(shotActor.hasFlags(0x20000) && a.slot != shotActor.ownerSlot) {
                if(GameCanvas.actors[shotActor.ownerSlot].xPos > a.xPos && shotActor.velX < 0) {
                    return true;
                } else if(GameCanvas.actors[shotActor.ownerSlot].xPos < a.xPos && shotActor.velX > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Starts the freeze only when both corners of box 1 differ from the fighter's pixel position
     * on each axis. It creates effect 8 at the box corner (configure also sets the freeze) and
     * effect 11 at the view centre on row 160. It also sets animFinished, so the state machine
     * moves on next tick.
     */
    private void triggerSpecialFreeze() {
        Actor a = this;
        a.readBox(1, tmpBox);
        if(tmpBox[0] != a.xPos >> 8 && tmpBox[1] != a.yPos >> 8) {
            if(tmpBox[2] != a.xPos >> 8 && tmpBox[3] != a.yPos >> 8) {
                create(13, 8, tmpBox[0] << 8, tmpBox[1] << 8, a.flipX);
                create(13, 11, (GameCanvas.cameraX2 + 120) << 8, 40960, a.flipX);
                Actor.specialFreeze = true;
                a.animFinished = true;
            }
        }
    }

    /**
     * Applies obj's hit to this fighter. A victim with bit 16 or 128 loses energy (slot 13 or 14)
     * by the hit's damage; at 0, a bit-16 victim breaks into state 34 and its energy refills.
     * Otherwise the victim reacts: knocked down (18) when airborne, else state 21, or 22 on a
     * repeat hit. It then loses at least 1 health per hit, and both sides gain meter.
     */
    private void receiveHit(Actor obj, short[] hit, short[] hit2) {
        Actor a = this;
        Actor b = obj;
        if(a.hasFlags(16) || a.hasFlags(128)) {
            // The attacker recomputes lastHitPoint from its own side before the effects below use
            // it.
            b.computeContact(hit, hit2);
            int idx;
            if(a == player1) {
                idx = 13;
            } else if(a == player2) {
                idx = 14;
            } else {
                // Only the two fighters have energy, so for any other actor the hit ends here.
                return;
            }
            if(isPlayerKind(b.kind)) {
                stats[idx] -= b.getAttackDamage();
            } else {
                stats[idx] -= b.getProjectileDamage();
            }
            if(stats[idx] <= 0 && a.hasFlags(16)) {
                a.state = 34;
                a.replaceFlags(stateFlagMasks[a.state]);
                a.setSequence(12, true);
                create(13, 6, lastHitPoint[0] << 8, lastHitPoint[1] << 8, a.flipX);
                stats[idx] = (short)maxEnergy;
            } else {
                create(13, 5, lastHitPoint[0] << 8, lastHitPoint[1] << 8, a.flipX);
            }
            return;
        }
        if(a.hasFlags(0x40)) {
            a.state = 18;
            a.replaceFlags(stateFlagMasks[a.state]);
            // The victim turns to face the attacker, or the owner of the projectile.
            if(isPlayerKind(b.kind)) {
                if(b.xPos < a.xPos) {
                    a.flipX = true;
                } else {
                    a.flipX = false;
                }
            } else {
                if(GameCanvas.actors[b.ownerSlot].xPos < a.xPos) {
                    a.flipX = true;
                } else {
                    a.flipX = false;
                }
            }
            a.setSequence(17, true);
        } else if(a.state == 21) {
            a.state = 22;
            a.replaceFlags(stateFlagMasks[a.state]);
            a.setSequence(16, true);
        } else {
            a.state = 21;
            a.replaceFlags(stateFlagMasks[a.state]);
            a.setSequence(15, true);
        }
        GameCanvas.trackStreak(a);
        // Mode flags 2 and 0x100 switch off health damage and meter charging, but not the state change
        // above.
        if(!GameCanvas.hasModeFlag(2) && !GameCanvas.hasModeFlag(0x100)) {
            if(a == player1) {
                // Damage taken = hitting side's column 0 - own column 1 + base damage. Example:
                // bonusRates[1][0] 2, bonusRates[0][1] 3 and base 5 give 5 + 2 - 3 = 4.
                int hitterDamage = bonusRates[1][0] - bonusRates[0][1];
                if(isPlayerKind(b.kind)) {
                    hitterDamage += b.getAttackDamage();
                } else {
                    hitterDamage += b.getProjectileDamage();
                }
                if(hitterDamage <= 0) hitterDamage = 1;
                stats[0] -= hitterDamage;
                if(stats[0] <= 0) {
                    a.handleKnockout(b);
                }
            } else if(a == player2) {
                int hitterDamage = bonusRates[0][0] - bonusRates[1][1];
                if(isPlayerKind(b.kind)) {
                    hitterDamage += b.getAttackDamage();
                } else {
                    hitterDamage += b.getProjectileDamage();
                }
                if(hitterDamage <= 0) hitterDamage = 1;
                stats[1] -= hitterDamage;
                if(stats[1] <= 0) {
                    a.handleKnockout(b);
                }
            }
            a.rechargeAmmo(hitTakenCharge);
            b.rechargeAmmo(hitLandedCharge);
        }
    }

    /**
     * The x of the hit point is the average of the attacker's leading edge and the victim's near
     * edge. The y is the middle of the attacker's box. Example, not flipped: attackerBox [100, 40, 120,
     * 60] and victimBox [115, ...] give x (120 + 115) / 2 = 117 and y 50.
     */
    private void computeContact(short[] attackerBox, short[] victimBox) {
        if(this.flipX) {
            lastHitPoint[0] = (short)((attackerBox[0] + victimBox[2]) >> 1);
        } else {
            lastHitPoint[0] = (short)((attackerBox[2] + victimBox[0]) >> 1);
        }
        lastHitPoint[1] = (short)((attackerBox[1] + attackerBox[3]) >> 1);
    }

    /**
     * Knocks this fighter down facing the hitter. On a knockout while input is still enabled, it
     * records who scored: resultType 0 and stats 15 for player1, directly or through an owned
     * projectile, otherwise resultType 1 and stats 16. It then starts slow motion.
     */
    private void handleKnockout(Actor obj) {
        Actor a = this;
        Actor b = obj;
        a.state = 18;
        a.replaceFlags(stateFlagMasks[a.state]);
        if(isPlayerKind(b.kind)) {
            if(b.xPos < a.xPos) {
                a.flipX = true;
            } else {
                a.flipX = false;
            }
        } else {
            if(GameCanvas.actors[b.ownerSlot].xPos < a.xPos) {
                a.flipX = true;
            } else {
                a.flipX = false;
            }
        }
        a.setSequence(17, true);
        if(!GameCanvas.inputDisabled) {
            if(isPlayerKind(b.kind)) {
                if(b == player1) {
                    GameCanvas.resultType = 0;
                    stats[15]++;
                } else {
                    GameCanvas.resultType = 1;
                    stats[16]++;
                }
            } else {
                if(GameCanvas.actors[b.ownerSlot] == player1) {
                    GameCanvas.resultType = 0;
                    stats[15]++;
                } else {
                    GameCanvas.resultType = 1;
                    stats[16]++;
                }
            }
            GameCanvas.startSlowMotion();
        }
    }

    private int getKind() {
        return this.kind;
    }

    /**
     * Kinds 0-5 are the fighters.
     */
    static boolean isPlayerKind(int index) {
        if(index >= 0 && index <= 5) return true;
        return false;
    }

    /**
     * Scrolls the camera after this fighter moves. Moving left within 80 pixels of the view's left
     * edge pans the camera by the same pixels, clamped at 0, with the fighter kept inside the
     * stage. Then, unless in mode 8 or 32, the camera shifts back so the other fighter's right
     * edge stays in view, and this fighter is pushed back in. Example: cameraX2 100, fighter at
     * 170, velX -512 pans to 98. The right branch mirrors this against backgroundWidth.
     */
    private void scrollCamera(Actor obj) {
        Actor a = this;
        Actor b = obj;
        if(a.velX < 0) {
            a.readBox(0, tmpBox);
            if((a.xPos >> 8) - GameCanvas.cameraX2 < 80) {
                GameCanvas.cameraX2 += a.velX >> 8;
                if(tmpBox[0] < 0) {
                    a.xPos += Math.abs((0 - tmpBox[0])) << 8;
                    GameCanvas.cameraX2 = 0;
                } else if(GameCanvas.cameraX2 < 0) {
                    GameCanvas.cameraX2 = 0;
                }
                if(GameCanvas.hasModeFlag(8) || GameCanvas.hasModeFlag(32)) {
                    return;
                }
                b.readBox(0, tmpBox2);
                if(tmpBox2[2] > GameCanvas.cameraX2 + 240) {
                    int distance = tmpBox2[2] - (GameCanvas.cameraX2 + 240);
                    GameCanvas.cameraX2 += distance;
                    if(tmpBox[0] < GameCanvas.cameraX2) {
                        a.xPos += Math.abs((GameCanvas.cameraX2 - tmpBox[0])) << 8;
                    }
                }
            }
        } else if(a.velX > 0) {
            a.readBox(0, tmpBox);
            if((a.xPos >> 8) - (GameCanvas.cameraX2 + 240) > -80) {
                GameCanvas.cameraX2 += a.velX >> 8;
                if(tmpBox[2] > GameCanvas.backgroundWidth) {
                    a.xPos -= Math.abs(tmpBox[2] - GameCanvas.backgroundWidth) << 8;
                    GameCanvas.cameraX2 = GameCanvas.backgroundWidth - 240;
                } else if(GameCanvas.cameraX2 + 240 > GameCanvas.backgroundWidth) {
                    GameCanvas.cameraX2 = GameCanvas.backgroundWidth - 240;
                }
                if(GameCanvas.hasModeFlag(8) || GameCanvas.hasModeFlag(32)) {
                    return;
                }
                b.readBox(0, tmpBox2);
                if(tmpBox2[0] < GameCanvas.cameraX2) {
                    int distance = GameCanvas.cameraX2 - tmpBox2[0];
                    GameCanvas.cameraX2 -= distance;
                    if(tmpBox[2] > GameCanvas.cameraX2 + 240) {
                        a.xPos -= Math.abs((tmpBox[2] - (GameCanvas.cameraX2 + 240))) << 8;
                    }
                }
            }
        }
    }

    /**
     * Pushes obj right by the overlap between this fighter's right edge (tmpBox2) and obj's left
     * edge (tmpBox), as set up by resolveCollision. If obj would cross the stage's right edge, it
     * stops there and this fighter backs off by the excess. Example: overlap 10, obj right edge
     * 300, width 305: obj moves 5 and this fighter moves 5 back.
     */
    private void pushRight(Actor obj) {
        Actor b = obj;
        int distance = tmpBox2[2] - tmpBox[0];
        if(tmpBox[2] + distance > GameCanvas.backgroundWidth) {
            b.xPos += (GameCanvas.backgroundWidth - tmpBox[2]) << 8;
            this.xPos -= Math.abs((tmpBox[2] + distance - GameCanvas.backgroundWidth)) << 8;
        } else {
            b.xPos += distance << 8;
        }
    }

    /**
     * Mirror of pushRight. obj moves left by the overlap; at the stage's left edge it stops at 0,
     * and this fighter moves forward by the excess.
     */
    private void pushLeft(Actor obj) {
        Actor b = obj;
        int distance = tmpBox[2] - tmpBox2[0];
        if(tmpBox[0] - distance < 0) {
            b.xPos -= tmpBox[0] << 8;
            this.xPos += Math.abs((tmpBox[0] - distance << 8));
        } else {
            b.xPos -= distance << 8;
        }
    }

    /**
     * Separates the two body boxes, then keeps this fighter inside the 240-pixel view. A moving
     * fighter pushes the other in the direction of the overlap, while a still one steps away
     * itself. Exactly equal centres are nudged by 2 pixels (512) and retried until they differ.
     * Bit 0x200 on either fighter skips pushing, and modes 8 and 32 only clamp to the view.
     */
    private void resolveCollision(Actor obj) {
        Actor a = this;
        Actor b = obj;
        if(GameCanvas.hasModeFlag(8) || GameCanvas.hasModeFlag(32)) {
            if(a.hasFlags(0x100) && GameCanvas.inputDisabled) {
                return;
            }
            a.readBox(0, tmpBox);
        } else {
            if(a.hasFlags(0x200) || b.hasFlags(0x200)) return;
            b.readBox(0, tmpBox);
            short[] hitBox = tmpBox;
            boolean intersects;
            if((hitBox[0] == hitBox[2] && hitBox[1] == hitBox[3]) ? false : true) {
                a.readBox(0, tmpBox2);
                // tmpBox holds obj's box and tmpBox2 this fighter's box. Empty boxes never
                // intersect, and the edges must overlap strictly.
                if((tmpBox2[0] != tmpBox2[2] || tmpBox2[1] != tmpBox2[3]) && tmpBox2[0] < hitBox[2] && tmpBox2[1] < hitBox[3] && tmpBox2[2] > hitBox[0] && tmpBox2[3] > hitBox[1]) {
                    intersects = true;
                } else {
                    intersects = false;
                }
            } else {
                intersects = false;
            }
            if(intersects) {
                a.readBox(0, tmpBox2);
                if(a.velX < 0) {
                    if(a.xPos > b.xPos) {
                        a.pushLeft(b);
                    } else {
                        a.pushRight(b);
                    }
                } else if(a.velX > 0) {
                    if(a.xPos < b.xPos) {
                        a.pushRight(b);
                    } else {
                        a.pushLeft(b);
                    }
                } else if(centerX(tmpBox2) < centerX(tmpBox)) {
                    int distance = tmpBox2[2] - tmpBox[0];
                    if(tmpBox2[0] - distance < 0) {
                        b.xPos -= (tmpBox2[0] - distance << 8);
                        a.xPos -= Math.abs((tmpBox2[0] << 8));
                    } else {
                        a.xPos -= distance << 8;
                    }
                } else if(centerX(tmpBox2) > centerX(tmpBox)) {
                    int distance = tmpBox[2] - tmpBox2[0];
                    if(tmpBox2[2] + distance > GameCanvas.backgroundWidth) {
                        a.xPos += ((GameCanvas.backgroundWidth - tmpBox2[2]) << 8);
                        b.xPos -= Math.abs((tmpBox2[2] + distance - GameCanvas.backgroundWidth) << 8);
                    } else {
                        a.xPos += distance << 8;
                    }
                } else {
                    if(tmpBox2[0] == 0) {
                        b.xPos += 512;
                    } else if(tmpBox[0] == 0) {
                        a.xPos += 512;
                    } else if(tmpBox2[2] == GameCanvas.backgroundWidth) {
                        b.xPos -= 512;
                    } else {
                        a.xPos -= 512;
                    }
                    a.resolveCollision(b);
                }
            }
        }
        a.readBox(0, tmpBox);
        if(tmpBox[0] < GameCanvas.cameraX2) a.xPos += (GameCanvas.cameraX2 - tmpBox[0]) << 8;
        if(tmpBox[2] > GameCanvas.cameraX2 + 240) a.xPos -= (tmpBox[2] - (GameCanvas.cameraX2 + 240)) << 8;
    }

    /**
     * Example: [10, _, 30, _] gives 10 + 10 = 20.
     */
    private static int centerX(short[] box) {
        return ((box[2] - box[0]) >> 1) + box[0];
    }

    /**
     * True for a fighter whose side has no projectile out. An actor that is neither fighter always
     * gets false.
     */
    private static boolean canSpawnChild(Actor a) {
        if(a == Actor.player1 && Actor.spawnReady[0]) {
            return true;
        }
        if(a == Actor.player2 && Actor.spawnReady[1]) {
            return true;
        }
        return false;
    }

    /**
     * Spawns at the top-left of tmpBox, so a readBox(1, tmpBox) must come first. It marks the
     * owner's side as having a child out.
     */
    private Actor spawnChild(Actor obj, int kind, int id) {
        Actor spawnedChild = create(kind, id, tmpBox[0] << 8, tmpBox[1] << 8, this.flipX);
        spawnedChild.ownerSlot = obj.slot;
        if(obj == player1) {
            Actor.spawnReady[0] = false;
        } else {
            Actor.spawnReady[1] = false;
        }
        return spawnedChild;
    }

    /**
     * Gives the owner's side its spawnReady back; owners other than player1 count as side 1.
     */
    private static void markReleased(Actor a) {
        Actor owner = GameCanvas.actors[a.ownerSlot];
        if(owner == player1) {
            Actor.spawnReady[0] = true;
        } else {
            Actor.spawnReady[1] = true;
        }
    }

    /**
     * Kind-6 projectile. Animation 0 plays the launch, 1 flies and hits, and 2 plays the impact
     * and then frees it. In flight it scans every active actor: a fighter other than its owner
     * takes the hit, and a bit-16 victim is put into state 33. Another projectile that can clash
     * sends both to their hit animations. Animation 1 frees itself once box 1 leaves the view
     * ahead of it.
     */
    private void updateKind6() {
        Actor a = this;
        int i;
        Actor b;
        switch(a.animId) {
            case 0:
            if(a.animFinished) {
                a.setSequence(1, false);
            }
            break;

            case 1:
            case 4:
            for(i = GameCanvas.activeHead; i >= 0; i = GameCanvas.nextActor[i]) {
                b = GameCanvas.actors[i];
                if(isPlayerKind(b.kind)) {
                    if(b.slot != a.ownerSlot && !b.hasFlags(0x100)) {
                        b.readBox(0, tmpBox);
                        if(a.overlapsBox(tmpBox)) {
                            a.computeContact(tmpBox2, tmpBox);
                            create(13, 3, lastHitPoint[0] << 8, lastHitPoint[1] << 8, a.flipX);
                            b.receiveHit(a, tmpBox2, tmpBox);
                            a.setSequence(2, true);
                            if(b.hasFlags(16)) {
                                b.state = 33;
                                b.replaceFlags(stateFlagMasks[b.state]);
                                b.setSequence(32, false);
                            }
                        }
                    }
                } else if(b.hasFlags(0x10000)) {
                    if(b != a) {
                        b.readBox(0, tmpBox);
                        if(a.overlapsBox(tmpBox)) {
                            a.setSequence(a.hitAnim, true);
                            b.setSequence(b.hitAnim, true);
                        }
                    }
                }
            }
            if(a.animId == 1) {
                a.readBox(1, tmpBox);
                if(!a.flipX) {
                    if(tmpBox[0] > GameCanvas.cameraX2 + 240) {
                        markReleased(a);
                        GameCanvas.releaseActor(a.slot);
                    }
                } else if(tmpBox[2] < GameCanvas.cameraX2) {
                    markReleased(a);
                    GameCanvas.releaseActor(a.slot);
                }
            }
            break;

            case 2:
            if(a.animFinished) {
                markReleased(a);
                GameCanvas.releaseActor(a.slot);
            }
            break;
        }
        a.xPos += a.velX;
        a.yPos += a.velY;
    }

    /**
     * Kind-10 projectile, driven by the state set in configure. State 0 scans for hits. State 1
     * falls until row 280, turns into animation 10 and is freed when 10 or 11 ends; a hit during
     * 10 also lifts a non-bit-16 victim and hits it again. State 2 makes fighters it touches
     * airborne before hitting them, and sends other owners' projectiles to their hit animation.
     * Any kind-10 actor that leaves the view is freed.
     */
    private void updateKind10() {
        Actor a = this;
        int i;
        Actor b;
        switch(a.state) {
            case 0:
            if(a.animId != a.hitAnim) {
                for(i = GameCanvas.activeHead; i >= 0; i = GameCanvas.nextActor[i]) {
                    b = GameCanvas.actors[i];
                    if(isPlayerKind(b.kind)) {
                        if(b.slot != a.ownerSlot && !b.hasFlags(0x100)) {
                            b.readBox(0, tmpBox);
                            if(a.overlapsBox(tmpBox)) {
                                a.computeContact(tmpBox2, tmpBox);
                                create(13, 3, lastHitPoint[0] << 8, lastHitPoint[1] << 8, a.flipX);
                                b.receiveHit(a, tmpBox2, tmpBox);
                                if(b.hasFlags(16)) {
                                    b.state = 33;
                                    b.replaceFlags(stateFlagMasks[b.state]);
                                    b.setSequence(32, false);
                                }
                            }
                        }
                    } else if(b.hasFlags(0x10000)) {
                        if(b != a) {}
                    }
                }
            }
            break;

            case 1:
            switch(a.animId) {
                case 10:
                case 11:
                if(a.animFinished) {
                    GameCanvas.releaseActor(a.slot);
                    return;
                }
                break;
            }
            if(a.yPos >= 71680 && a.animId != 10) {
                a.setSequence(10, true);
            }
            if(a.animId != a.hitAnim) {
                for(i = GameCanvas.activeHead; i >= 0; i = GameCanvas.nextActor[i]) {
                    b = GameCanvas.actors[i];
                    if(isPlayerKind(b.kind)) {
                        if(b.slot != a.ownerSlot && !b.hasFlags(0x100)) {
                            b.readBox(0, tmpBox);
                            if(a.overlapsBox(tmpBox)) {
                                a.computeContact(tmpBox2, tmpBox);
                                create(13, 3, lastHitPoint[0] << 8, lastHitPoint[1] << 8, a.flipX);
                                b.receiveHit(a, tmpBox2, tmpBox);
                                // A hit also switches the projectile to animation 10; with the
                                // false reset, an animation 10 already playing continues.
                                a.setSequence(10, false);
                                if(b.hasFlags(16)) {
                                    b.state = 33;
                                    b.replaceFlags(stateFlagMasks[b.state]);
                                    b.setSequence(32, false);
                                } else if(a.animId == 10) {
                                    b.addFlags(64);
                                    b.receiveHit(a, tmpBox2, tmpBox);
                                }
                            }
                        }
                    } else if(b.hasFlags(0x10000)) {
                        if(b != a) {}
                    }
                }
            }
            break;

            case 2:
            if(a.animFinished) {
                GameCanvas.releaseActor(a.slot);
                return;
            } else {
                for(i = GameCanvas.activeHead; i >= 0; i = GameCanvas.nextActor[i]) {
                    b = GameCanvas.actors[i];
                    if(isPlayerKind(b.kind)) {
                        if(b.slot != a.ownerSlot && !b.hasFlags(0x100)) {
                            b.readBox(0, tmpBox);
                            if(a.overlapsBox(tmpBox)) {
                                if(!b.hasFlags(16)) {
                                    b.addFlags(64);
                                    b.receiveHit(a, tmpBox2, tmpBox);
                                }
                                if(b.hasFlags(16)) {
                                    b.state = 33;
                                    b.replaceFlags(stateFlagMasks[b.state]);
                                    b.setSequence(32, false);
                                }
                            }
                        }
                    } else if(b.hasFlags(0x10000)) {
                        // Only projectiles of another owner react here; this projectile keeps
                        // going.
                        if(b != a && b.ownerSlot != a.ownerSlot) {
                            b.readBox(0, tmpBox);
                            if(a.overlapsBox(tmpBox)) {
                                b.setSequence(b.hitAnim, true);
                            }
                        }
                    }
                }
            }
            break;
        }
        a.xPos += a.velX;
        a.yPos += a.velY;

        // The view test uses the moved position and runs before the ground clamp.
        if(a.xPos < GameCanvas.cameraX2 << 8 || a.xPos > (GameCanvas.cameraX2 + 240) << 8) {
            GameCanvas.releaseActor(a.slot);
        }
        if(a.yPos >= 71680) a.yPos = 71680;
    }

    /**
     * Kind-11 projectile, like kind 6 with launch 0, flight 1 and impact 2. A hit switches it to
     * hitAnim, and any other animation frees it when it ends without restoring spawnReady.
     */
    private void updateKind11() {
        Actor a = this;
        int i;
        Actor b;
        switch(a.animId) {
            case 0:
            if(a.animFinished) {
                a.setSequence(1, true);
            }
            break;

            case 1:
            for(i = GameCanvas.activeHead; i >= 0; i = GameCanvas.nextActor[i]) {
                b = GameCanvas.actors[i];
                if(isPlayerKind(b.kind)) {
                    if(b.slot != a.ownerSlot && !b.hasFlags(0x100)) {
                        b.readBox(0, tmpBox);
                        if(a.overlapsBox(tmpBox)) {
                            a.computeContact(tmpBox2, tmpBox);
                            create(13, 3, lastHitPoint[0] << 8, lastHitPoint[1] << 8, a.flipX);
                            b.receiveHit(a, tmpBox2, tmpBox);
                            a.setSequence(a.hitAnim, true);
                            if(b.hasFlags(16)) {
                                b.state = 33;
                                b.replaceFlags(stateFlagMasks[b.state]);
                                b.setSequence(32, false);
                            }
                        }
                    }
                } else if(b.hasFlags(0x10000)) {
                    if(b != a) {
                        b.readBox(0, tmpBox);
                        if(a.overlapsBox(tmpBox)) {
                            a.setSequence(a.hitAnim, true);
                            b.setSequence(b.hitAnim, true);
                        }
                    }
                }
            }
            a.readBox(1, tmpBox);
            if(!a.flipX) {
                if(tmpBox[0] > GameCanvas.cameraX2 + 240) {
                    markReleased(a);
                    GameCanvas.releaseActor(a.slot);
                }
            } else if(tmpBox[2] < GameCanvas.cameraX2) {
                markReleased(a);
                GameCanvas.releaseActor(a.slot);
            }
            break;

            case 2:
            if(a.animFinished) {
                markReleased(a);
                GameCanvas.releaseActor(a.slot);
            }
            break;

            default:
            if(a.animFinished) {
                GameCanvas.releaseActor(a.slot);
            }
            break;
        }
        a.xPos += a.velX;
        a.yPos += a.velY;
    }

    /**
     * Effects of kind 13 are freed when their animation ends. Animation 8 also ends the special freeze,
     * which configure started when it was created.
     */
    private void updateEffect() {
        Actor a = this;
        switch(a.animId) {
            case 8:
            if(a.animFinished) {
                GameCanvas.releaseActor(a.slot);
                Actor.specialFreeze = false;
                return;
            }
            break;

            default:
            if(a.animFinished) {
                GameCanvas.releaseActor(a.slot);
            }
            break;
        }
    }

    /**
     * Tests this actor's box 1 against box a. A box with both corners equal counts as empty and
     * never overlaps, and the edges must overlap strictly. Example: [0, 0, 10, 10] and [10, 0, 20,
     * 10] only touch, so 10 < 10 fails. tmpBox2 is left holding box 1 for the callers.
     */
    private boolean overlapsBox(short[] a) {
        if((a[0] == a[2] && a[1] == a[3]) ? true : false) return false;
        readBox(1, tmpBox2);
        if((tmpBox2[0] == tmpBox2[2] && tmpBox2[1] == tmpBox2[3]) ? true : false) return false;
        if(tmpBox2[0] < a[2] && tmpBox2[1] < a[3] && tmpBox2[2] > a[0] && tmpBox2[3] > a[1]) return true;
        return false;
    }

}
