/*
 * Runs scripted scene events read from a text resource. loadScript keeps only the events whose
 * record in the canvas's eventStates is 1, stores them in events, and links each one to its NPC
 * through that actor's eventIndex. After startEvent picks an event and a starting line,
 * executeCommand is called repeatedly: each call handles the keyword at step, reads its arguments
 * from the lines after it, and changes the scene held in game or the static GameState. advance
 * moves step on; once the script runs out it resets the counters, drops the event's quest rows and
 * reloads the events for the current sceneId, so finished and newly triggered events take effect.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Runs the scripted events of a scene: loads the event list from a text resource
 * and executes the commands of the current event step by step.
 */
public final class ScriptRunner {
    /**
     * Active events in file order, null when none is active; an event's position here is what gets
     * stored in an actor's eventIndex.
     */
    public LevelInfo[] events;
    /**
     * Set by startEvent; executeCommand and advance read its script, so startEvent must run before
     * either of them.
     */
    private LevelInfo currentEvent;
    /**
     * Set to -1 when '战斗' starts a battle; the '战斗胜利' and '战斗失败' checks compare it with 1 and 0.
     */
    public byte battleResult;
    /**
     * Index of the current keyword line in currentEvent.script; a command's arguments are on the
     * lines right after it.
     */
    private short step;
    /**
     * Resume position: startEvent sets it to the start step, '战斗' sets it to the line after the
     * keyword, and it returns to 0 when '完成事件' runs or the event ends.
     */
    public short phase;
    /**
     * choiceIndex as a decimal string, compared with the option key line by '选项'.
     */
    private String optionKey;
    /**
     * Result of the last '选项' or battle-result test; '{' and '}' read it, and '黑屏' sets it to
     * true.
     */
    private boolean conditionMet;
    /**
     * Offset from a '{' line used to search for the matching '}'; it is 1 rather than 0 after a
     * search finishes.
     */
    private byte blockIndex;
    /**
     * The chosen option number that '选项' compares with its key line.
     */
    byte choiceIndex;
    /**
     * True when the last loadScript kept at least one event.
     */
    public boolean hasScript;
    /**
     * The scene that commands work on; only the second constructor sets it.
     */
    private Main.BattleScreen game;
    /**
     * Image loaded by the special case of '使用技能'; every advance drops it.
     */
    public Image overlayImage;
    /**
     * How many times a '使用技能' action has reached its last frame; reset by every advance.
     */
    private int useCount;
    /**
     * Distance scrolled right so far by the current '镜头' command; reset by every advance.
     */
    private int cameraStep;

    /**
     * Leaves game null.
     */
    public ScriptRunner() {
    }

    public ScriptRunner(Main.BattleScreen game) {
        this.game = game;
    }

    /**
     * The text gives the count under "eventNum", and event K (counting from 1) lies between
     * "eventK" and "eventKEnd"; a section that is not found is skipped. Example: with eventNum 3
     * and records 1, 2 and 1 for the three ids, events ends up with two entries, and the third
     * section is at index 1.
     */
    public final void loadScript(String path) {
        // Cleared first so that a reload replaces the list instead of adding to it.
        this.events = null;
        String text;
        int eventCount = GameUtil.getInt(text = GameUtil.readResourceText(path), "eventNum");
        this.hasScript = false;

        for(int eventNo = 0; eventNo < eventCount; ++eventNo) {
            String eventText;
            if ((eventText = GameUtil.extractBetween(text, "event" + (eventNo + 1), "event" + (eventNo + 1) + "End")) != null) {
                boolean active = false;
                byte id = GameUtil.getByte(eventText, "id");
                // Only record value 1 selects an event; '完成事件' writes 2, so a completed event is
                // left out on the next load.
                if (Main.GameMidlet.self.canvas.eventStates[id] == 1) {
                    active = true;
                }
                System.out.println(" GameCanvas.recordId[] " + id + "  " + Main.GameMidlet.self.canvas.eventStates[id] + "  " + active);
                if (active) {
                    // The script is the lines between "script:" and "scriptEnd", one command or
                    // argument per line.
                    String[] script = GameUtil.getLines(eventText, "script:", "scriptEnd");
                    this.hasScript = true;
                    LevelInfo event;
                    (event = new LevelInfo()).id = id;
                    event.area = GameUtil.getShortArray(eventText, "area");
                    event.npc = GameUtil.getByte(eventText, "npc");
                    event.script = script;
                    LevelInfo[] current = this.events;
                    LevelInfo[] grown;
                    // The array grows by one for each event, copying the old entries first, so the
                    // file order is kept.
                    if (current == null) {
                        (grown = new LevelInfo[1])[0] = event;
                    } else {
                        grown = new LevelInfo[current.length + 1];
                        System.arraycopy(current, 0, grown, 0, current.length);
                        grown[grown.length - 1] = event;
                    }

                    this.events = grown;
                    // npc counts from 1, and 0 means no linked NPC, so actor npc - 1 gets the
                    // index of the event just added.
                    if (event.npc != 0) {
                        System.out.println(event.npc);
                        this.game.actors[event.npc - 1].eventIndex = this.events.length - 1;
                    }
                }
            }
        }

        System.out.println("hasScript = " + this.hasScript);
    }

    /**
     * The index and step are not range-checked; step and phase both start at startStep, and the
     * option key from any earlier event is cleared.
     */
    public final void startEvent(int eventIndex, short startStep) {
        this.currentEvent = this.events[eventIndex];
        this.step = startStep;
        this.phase = this.step;
        this.optionKey = null;
    }

    /**
     * One call handles only the keyword at step. advance(0) moves one line and advance(n) moves n
     * lines. Movement, camera, skill-use and '全倒' commands return without advancing until they
     * finish, so the same command runs again on later calls. A keyword that matches no branch does
     * nothing and leaves step where it is.
     */
    public final void executeCommand() {
        String[] commands = this.currentEvent.script;
        short pos = this.step;
        if (commands[pos].equals("对话")) {
            String text = GameUtil.extractBetween(commands[pos + 1], "=", null);
            byte speaker;
            byte portrait;
            byte placement;
            // The argument holds digits at fixed positions before '='. When index 2 is '#', as in
            // an argument with "4#2#1" starting at index 1, speaker is 4, portrait 2 and placement
            // 1. Otherwise index 2 gives the units digit of a speaker from 10 to 19 (a '5' there
            // gives 15), and portrait and placement come from indexes 4 and 6.
            if (String.valueOf(commands[pos + 1].charAt(2)).equals("#")) {
                speaker = Byte.parseByte("" + commands[pos + 1].charAt(1));
                portrait = Byte.parseByte("" + commands[pos + 1].charAt(3));
                placement = Byte.parseByte("" + commands[pos + 1].charAt(5));
            } else {
                speaker = Byte.parseByte("1" + commands[pos + 1].charAt(2));
                portrait = Byte.parseByte("" + commands[pos + 1].charAt(4));
                placement = Byte.parseByte("" + commands[pos + 1].charAt(6));
            }

            // Replaces the current talkBox; later message commands go to this bubble.
            this.game.talkBox = new SpeechBubble(text, portrait, speaker, placement);
            this.advance(0);
        } else if (commands[pos].equals("提示")) {
            this.game.talkBox.showMessage(commands[pos + 1]);
            this.advance(0);
        } else if (commands[pos].equals("战斗")) {
            // Starts a battle without moving step; -1 marks that there is no outcome yet, and
            // phase keeps the line after the keyword.
            this.battleResult = -1;
            this.phase = (byte)(pos + 1);
            this.game.gameState = 0;
        } else if (commands[pos].equals("选择")) {
            // Reads a count and then that many option lines, advancing once for the count and once
            // per option. With count 2, step moves from the keyword to pos + 3, which is the last
            // option line.
            int choiceCount = Integer.parseInt(commands[pos + 1]);
            this.advance(0);
            String[] choices = new String[choiceCount];

            for(int n = 0; n < choiceCount; ++n) {
                choices[n] = commands[pos + 2 + n];
                this.advance(0);
            }

            this.game.talkBox.showChoices(choices);
        } else if (commands[pos].equals("战斗胜利")) {
            System.out.println(this.battleResult + "");
            // A win sets conditionMet and skips two lines; any other result clears it and moves
            // one line.
            if (this.battleResult == 1) {
                System.out.println("战斗胜利");
                this.conditionMet = true;
                this.advance(2);
            } else {
                this.conditionMet = false;
                this.advance(0);
            }
        } else if (commands[pos].equals("战斗失败")) {
            System.out.println(this.battleResult + "");
            // Same pattern as the win check, but the result tested is 0.
            if (this.battleResult == 0) {
                System.out.println("战斗失败");
                this.conditionMet = true;
                this.advance(2);
            } else {
                this.conditionMet = false;
                this.advance(0);
            }
        } else if (commands[pos].equals("完成事件")) {
            // Record 2 keeps this event out of every later loadScript; phase goes back to 0 before
            // skipping two lines.
            byte record = Byte.parseByte(commands[pos + 1]);
            Main.GameMidlet.self.canvas.eventStates[record] = 2;
            System.out.println("recordId[record] = " + Main.GameMidlet.self.canvas.eventStates[record] + " record = " + record);
            this.phase = 0;
            this.advance(2);
        } else if (commands[pos].equals("获得技能")) {
            GameUtil.parseIntArray(commands[pos + 1], ",");
            this.game.talkBox.showMessage("学会新技能");
            // Tops skills up from its current length: from empty it becomes [1, 2], from one entry
            // x it becomes [x, 1, 2], two entries gain a 2, and three or more are left unchanged.
            if (GameState.skills.length < 2) {
                GameState.skills = GameUtil.appendInt(GameState.skills, 1);
            }

            if (GameState.skills.length < 3) {
                GameState.skills = GameUtil.appendInt(GameState.skills, 2);
            }

            this.advance(0);
        } else if (commands[pos].equals("移除技能")) {
            // The first value is a position in skills, not a skill value.
            int[] skill = GameUtil.parseIntArray(commands[pos + 1], ",");
            GameState.skills = GameUtil.removeAt(GameState.skills, skill[0]);
            this.advance(2);
        } else if (commands[pos].equals("触发事件")) {
            // Record 1 makes this event load on the next loadScript, which advance runs when the
            // current script ends.
            byte record = Byte.parseByte(commands[pos + 1]);
            Main.GameMidlet.self.canvas.eventStates[record] = 1;
            System.out.println("recordId[record] = " + Main.GameMidlet.self.canvas.eventStates[record] + " record = " + record);
            this.advance(2);
        } else if (commands[pos].equals("选项")) {
            // On a match step jumps 3 lines, past the line after the key, so a '{' placed there is
            // skipped and the block runs; otherwise it jumps 2 and lands on that line.
            this.optionKey = "" + this.choiceIndex;
            if (commands[pos + 1].equals(this.optionKey)) {
                this.conditionMet = true;
                this.advance(3);
            } else {
                this.conditionMet = false;
                this.advance(2);
            }
        } else if (commands[pos].equals("{")) {
            // skip past the next closing brace
            while(!this.conditionMet) {
                // The search runs only while conditionMet is false. Example: '{' at pos and '}' at
                // pos + 3 with blockIndex 0 checks offsets 0 to 3, then moves step 4 lines to just
                // past the '}', and blockIndex ends at 1.
                if (commands[pos + this.blockIndex].equals("}")) {
                    this.conditionMet = true;
                    this.advance(this.blockIndex + 1);
                    this.blockIndex = 0;
                }

                ++this.blockIndex;
            }
        } else if (commands[pos].equals("}")) {
            // Only moves on when conditionMet is true; this is also where a black screen started
            // by '黑屏' ends.
            if (this.conditionMet) {
                this.game.blackScreen = false;
                this.advance(0);
            }
        } else if (commands[pos].equals("获取任务")) {
            // Shows the argument line as the message and skips two lines.
            this.game.talkBox.showMessage(commands[pos + 1]);
            Byte.parseByte(commands[pos + 2]);
            this.advance(2);
        } else if (commands[pos].equals("获得金钱")) {
            this.game.talkBox.showMessage("获得魂 * " + commands[pos + 1]);
            // The message shows the argument as written; money grows by its integer value.
            GameState.money += Integer.parseInt(commands[pos + 1]);
            this.advance(0);
        } else if (commands[pos].equals("失去金币")) {
            this.game.talkBox.showMessage("失去金币" + commands[pos + 1]);
            // Subtracts from score, not money, with no lower bound.
            GameState.score -= Integer.parseInt(commands[pos + 1]);
            this.advance(0);
        } else if (commands[pos].equals("获得道具")) {
            this.game.talkBox.showMessage("获得道具");
            // The argument is "item,count"; the total is capped at 99, so holding 95 and gaining
            // 10 leaves 99, which also fits in a byte.
            byte[] item = GameUtil.parseByteArray(commands[pos + 1], ",");
            int count = GameState.itemCounts[item[0]] + item[1];
            GameState.itemCounts[item[0]] = (byte)(count > 99 ? 99 : count);

            this.advance(0);
        } else if (commands[pos].equals("失去道具")) {
            this.game.talkBox.showMessage("失去道具" + commands[pos + 1]);
            this.advance(0);
        } else if (commands[pos].equals("开通场景")) {
            this.game.talkBox.showMessage("开通新场景");
            // Appended without a duplicate check, then sorted; '场景' relies on this order for
            // sceneIndex.
            byte level = Byte.parseByte(commands[pos + 1]);
            GameState.openScenes = GameUtil.appendByte(GameState.openScenes, level);
            GameState.openScenes = GameUtil.sortBytes(GameState.openScenes);

            for(int n = 0; n < GameState.openScenes.length; ++n) {
                System.out.print(" mapOther " + GameState.openScenes[n]);
            }

            this.advance(0);
        } else if (commands[pos].equals("关闭场景")) {
            // Every entry equal to the argument is removed.
            byte level = Byte.parseByte(commands[pos + 1]);

            for(int n = 0; n < GameState.openScenes.length; ++n) {
                if (GameState.openScenes[n] == level) {
                    GameState.openScenes = GameUtil.removeAt(GameState.openScenes, n);
                }
            }

            for(int n = 0; n < GameState.openScenes.length; ++n) {
                System.out.print(" mapOther " + GameState.openScenes[n]);
            }

            this.advance(2);
        } else if (commands[pos].equals("移动")) {
            // The count is followed by that many lines of "id,x,y,n,type", where type 0 means the
            // player, 1 means actors[id] and any other value means enemies[id]. Every mover is
            // moved on each call.
            int moveCount = Integer.parseInt(commands[pos + 1]);
            boolean arrived = true;

            for(int n = 0; n < moveCount; ++n) {
                int[] move;
                if ((move = GameUtil.parseIntArray(commands[pos + 2 + n], ","))[4] == 0) {
                    this.game.player.moveToward(move[1], move[2], move[3], 6);
                    // Mirroring follows facingLeft as it is after the move.
                    this.game.player.sprite.setMirrored(this.game.player.facingLeft);
                } else if (move[4] == 1) {
                    this.game.actors[move[0]].moveToward(move[1], move[2], move[3], 6);
                } else {
                    this.game.enemies[move[0]].moveToward(move[1], move[2], move[3], 6);
                }

                // Once one mover has not arrived, the arrival checks for the later movers are
                // skipped, so their frame reset happens on a later call.
                if (arrived) {
                    if (move[4] == 0) {
                        if (this.game.player.posX == move[1] && this.game.player.posY == move[2]) {
                            this.game.player.frame = 0;
                            this.game.player.playAction();
                            arrived = true;
                        } else {
                            arrived = false;
                        }
                    } else if (move[4] == 1) {
                        if (this.game.actors[move[0]].posX == move[1] && this.game.actors[move[0]].posY == move[2]) {
                            this.game.actors[move[0]].frame = 0;
                            this.game.actors[move[0]].playAction();
                            arrived = true;
                        } else {
                            arrived = false;
                        }
                    } else if (this.game.enemies[move[0]].posX == move[1] && this.game.enemies[move[0]].posY == move[2]) {
                        this.game.enemies[move[0]].frame = 0;
                        this.game.enemies[move[0]].playAction();
                        arrived = true;
                    } else {
                        arrived = false;
                    }
                }
            }

            if (arrived) {
                // Advances only when every mover has arrived, skipping the keyword, the count and
                // the lines: with two movers, step lands on pos + 4.
                this.advance(moveCount + 2);
            }
        } else if (commands[pos].equals("移除npc")) {
            int[] target;
            // The argument is "index,type": type 0 is the player, 1 an actor and any other value
            // an enemy. For the player, the sprite is dropped and the player is taken off the
            // sprite manager, but the object itself remains.
            if ((target = GameUtil.parseIntArray(commands[pos + 1], ","))[1] == 0) {
                this.game.player.sprite = null;
                this.game.spriteManager.remove(this.game.player);
            } else if (target[1] == 1) {
                this.game.spriteManager.remove(this.game.actors[target[0]]);
                // npcIds and npcAnims are trimmed using column 2 of this actor's npcPositions row,
                // so they must go before that row is removed below.
                this.game.npcIds = GameUtil.removeAt(this.game.npcIds, this.game.npcPositions[target[0]][2]);
                // actors and npcPositions are both indexed by target[0], so both lose that entry
                // to stay in step.
                this.game.actors = Actor.removeActor(this.game.actors, target[0]);
                this.game.npcAnims = GameUtil.removeActor(this.game.npcAnims, this.game.npcAnims[this.game.npcPositions[target[0]][2]]);
                // The slots after the removed one move down by one, in the other rows too.
                for(int n = 0; n < this.game.npcPositions.length; ++n) {
                    if (this.game.npcPositions[n][2] > this.game.npcPositions[target[0]][2]) {
                        --this.game.npcPositions[n][2];
                    }
                }

                // Removed last, because the lines above read its column 2.
                this.game.npcPositions = GameUtil.removeAt(this.game.npcPositions, target[0]);
            } else {
                this.game.spriteManager.remove(this.game.enemies[target[0]]);
                // enemies and enemySpawns lose the same index, keeping them parallel.
                this.game.enemies = Enemy.removeAt(this.game.enemies, target[0]);
                this.game.enemySpawns = GameUtil.removeAt(this.game.enemySpawns, target[0]);
            }

            this.advance(2);
        } else if (commands[pos].equals("添加npc")) {
            // The fields are id, x, y, facing left when 1, screen-relative when 1, and kind: 0 for
            // the player, 1 for an NPC and any other value for an enemy. Example: screen-relative
            // with viewX 120 and x 30 places the sprite at 150.
            int[] spec = GameUtil.parseIntArray(commands[pos + 1], ",");
            int offsetX = 0;
            int offsetY = 0;
            if (spec[4] == 1) {
                offsetX = this.game.mapView.viewX;
                offsetY = this.game.mapView.viewY;
            }

            boolean facingLeft = false;
            if (spec[3] == 1) {
                facingLeft = true;
            }

            if (spec[5] == 0) {
                if (this.game.player != null) {
                    this.game.spriteManager.remove(this.game.player);
                }

                // Reuses the existing player object: it is reset, reloaded with the current role's
                // sprite, placed and added back to the sprite manager.
                if (GameState.roleIndex == 0) {
                    this.game.player.kind = 2;
                } else {
                    this.game.player.kind = 0;
                }

                this.game.player.state = 0;
                this.game.player.frame = 0;
                this.game.player.frameIndex = 0;
                this.game.player.loadSprite(GameState.textTable[GameState.roleIndex][1], "/sprite/");
                this.game.player.placeAt(this.game, spec[1] + offsetX, spec[2] + offsetY);
                this.game.player.facingLeft = facingLeft;
                this.game.player.update();
                this.game.spriteManager.add(this.game.player);
            } else if (spec[5] == 1) {
                // Id 0 means the current roleIndex and 1 means 1 - roleIndex, which for roleIndex
                // 0 or 1 is the other one.
                if (spec[0] == 0) {
                    spec[0] = GameState.roleIndex;
                } else if (spec[0] == 1) {
                    spec[0] = -GameState.roleIndex + 1;
                }

                this.game.npcIds = GameUtil.appendInt(this.game.npcIds, spec[0]);
                this.game.npcAnims = GameUtil.appendActor(this.game.npcAnims, new AnimatedSprite2(GameState.textTable[spec[0]][1], "/sprite/"));
                // The npcPositions row is x, y and this NPC's slot in npcIds and npcAnims, here
                // the slot just appended.
                int[] npcPos = new int[]{spec[1] + offsetX, spec[2] + offsetY, this.game.npcIds.length - 1};
                this.game.npcPositions = GameUtil.appendRow(this.game.npcPositions, npcPos);
                Actor npc;
                (npc = new Actor((byte)4)).index = spec[0];
                npc.placeAt(this.game, spec[1] + offsetX, spec[2] + offsetY);
                npc.loadSprite(GameState.textTable[spec[0]][1], "/sprite/");
                npc.facingLeft = facingLeft;
                npc.sprite.setMirrored(facingLeft);
                this.game.actors = Actor.appendActor(this.game.actors, npc);
                this.game.spriteManager.add(npc);
                System.out.println(" scene.npcId " + this.game.npcIds.length + " scene.npcAni " + this.game.npcAnims.length + " scene.actors " + this.game.actors.length + " scene.npcPos " + this.game.npcPositions.length);
            } else {
                boolean isNew = true;
                int animSlot = 0;
                // Looks for an enemy id that has already been loaded, so the head image and
                // animation can be shared; with duplicates, the last match wins.
                if (this.game.enemyIds != null) {
                    for(int n = 0; n < this.game.enemyIds.length; ++n) {
                        if (this.game.enemyIds[n] == spec[0]) {
                            animSlot = n;
                            isNew = false;
                        }
                    }
                }

                System.out.println("add = " + isNew);
                if (isNew) {
                    // A new id appends its id, head image (textTable column 3) and animation
                    // (column 1) at the same slot; id 1 uses the other role's row, 1 - roleIndex.
                    this.game.enemyIds = GameUtil.appendInt(this.game.enemyIds, spec[0]);
                    if (spec[0] == 1) {
                        this.game.enemyHeads = GameUtil.appendImage(this.game.enemyHeads, GameUtil.loadImageFile(GameState.textTable[-GameState.roleIndex + 1][3]));
                        this.game.enemyAnims = GameUtil.appendActor(this.game.enemyAnims, new AnimatedSprite2(GameState.textTable[-GameState.roleIndex + 1][1], "/sprite/"));
                    } else {
                        this.game.enemyHeads = GameUtil.appendImage(this.game.enemyHeads, GameUtil.loadImageFile(GameState.textTable[spec[0]][3]));
                        this.game.enemyAnims = GameUtil.appendActor(this.game.enemyAnims, new AnimatedSprite2(GameState.textTable[spec[0]][1], "/sprite/"));
                    }

                    int[] spawn = new int[]{spec[1] + offsetX, spec[2] + offsetY, this.game.enemyIds.length - 1};
                    this.game.enemySpawns = GameUtil.appendRow(this.game.enemySpawns, spawn);
                } else {
                    int[] spawn = new int[]{spec[1] + offsetX, spec[2] + offsetY, animSlot};
                    this.game.enemySpawns = GameUtil.appendRow(this.game.enemySpawns, spawn);
                }

                Enemy enemy;
                // Stats: id 1 uses row 12 with type 1 - roleIndex, and ids below 6 get stats of 1.
                // Id 18 uses row 13, and other ids use row id - 6, so id 8 uses row 2.
                if (spec[0] == 1) {
                    enemy = new Enemy(spec[1] + offsetX, spec[2] + offsetY, GameState.enemyStats[12][1], GameState.enemyStats[12][2], GameState.enemyStats[12][3], GameState.enemyStats[12][4], -GameState.roleIndex + 1, (byte)1, GameState.enemyStats[12][6], GameState.enemyStats[12][7], this.game);
                    // Takes the animation from the slot stored in the spawn row just appended.
                    enemy.setSprite(this.game.enemyAnims[this.game.enemySpawns[this.game.enemySpawns.length - 1][2]]);
                } else if (spec[0] < 6) {
                    enemy = new Enemy(spec[1] + offsetX, spec[2] + offsetY, 1, 1, 1, 1, spec[0], (byte)1, 1, 1, this.game);
                    enemy.setSprite(this.game.enemyAnims[this.game.enemySpawns[this.game.enemySpawns.length - 1][2]]);
                } else {
                    int statRow;
                    if (spec[0] == 18) {
                        statRow = 13;
                    } else {
                        statRow = spec[0] - 6;
                    }

                    enemy = new Enemy(spec[1] + offsetX, spec[2] + offsetY, GameState.enemyStats[statRow][1], GameState.enemyStats[statRow][2], GameState.enemyStats[statRow][3], GameState.enemyStats[statRow][4], spec[0], (byte)1, GameState.enemyStats[statRow][6], GameState.enemyStats[statRow][7], this.game);
                    enemy.setSprite(this.game.enemyAnims[this.game.enemySpawns[this.game.enemySpawns.length - 1][2]]);
                    // Id 10 has its kind set to 11 after construction.
                    if (spec[0] == 10) {
                        enemy.kind = 11;
                    }
                }

                enemy.facingLeft = facingLeft;
                enemy.sprite.setMirrored(facingLeft);
                // Appending to enemies here, after the spawn row above, keeps enemies and
                // enemySpawns parallel, as '移除npc' expects.
                this.game.enemies = Enemy.appendEnemy(this.game.enemies, enemy);
                this.game.spriteManager.add(enemy);
                System.out.println("enemylength = " + this.game.enemies.length);
            }

            this.advance(2);
        } else if (commands[pos].equals("使用技能")) {
            int[] skill;
            // The argument is "who,action,times", with who counting enemies from 1; who 0 does
            // nothing.
            if ((skill = GameUtil.parseIntArray(commands[pos + 1], ","))[0] != 0) {
                if (skill[1] == 9 && skill[0] == 1) {
                    // Special case: the first call loads a role-specific image and sets enemy 0's
                    // cooldown to 20. Each later call counts down, swaps enemy 0's sprite and kind
                    // at 10, and advances on the call that reaches 0, which is the 20th call after
                    // loading.
                    if (this.overlayImage == null) {
                        if (GameState.roleIndex == 0) {
                            this.overlayImage = GameUtil.loadImageFile("/game/lf.ps");
                        } else {
                            this.overlayImage = GameUtil.loadImageFile("/game/yh.ps");
                        }

                        this.game.enemies[0].cooldown = 20;
                        return;
                    }

                    this.game.enemies[0].cooldown--;
                    if (this.game.enemies[0].cooldown == 10) {
                        this.game.enemies[0].sprite = null;
                        if (GameState.roleIndex == 0) {
                            this.game.enemies[0].loadSprite("/sprite/npc004.ani", "/sprite/");
                            this.game.enemies[0].kind = 1;
                            return;
                        }

                        if (GameState.roleIndex == 1) {
                            this.game.enemies[0].loadSprite("/sprite/npc003.ani", "/sprite/");
                            this.game.enemies[0].kind = 3;
                            return;
                        }
                        return;
                    }

                    if (this.game.enemies[0].cooldown != 0) {
                        return;
                    }
                } else {
                    this.game.enemies[skill[0] - 1].frame = (byte)skill[1];
                    // Counts the calls on which the action shows its last frame; the command
                    // advances when the count equals times, after resetting to frame 0, or to
                    // state 3 when the action is 3.
                    if (this.game.enemies[skill[0] - 1].frameIndex == this.game.enemies[skill[0] - 1].sprite.getFrameCount(skill[1]) - 1) {
                        ++this.useCount;
                    }

                    System.out.println("useNumber = " + this.useCount);
                    if (this.useCount != skill[2]) {
                        return;
                    }

                    if (skill[1] != 3) {
                        this.game.enemies[skill[0] - 1].frameIndex = 0;
                        this.game.enemies[skill[0] - 1].frame = 0;
                    } else {
                        this.game.enemies[skill[0] - 1].state = 3;
                    }
                }

                this.advance(2);
            }
        } else if (commands[pos].equals("黑屏")) {
            // Sets conditionMet so that the next '}' advances and clears the black screen.
            this.game.blackScreen = true;
            this.game.fadeWidth = 0;
            this.conditionMet = true;
            this.advance(2);
        } else if (commands[pos].equals("切换场景")) {
            int[] target;
            // 0 leaves the scene. Otherwise the run counters are reset and target[0] - 1 becomes
            // sceneId, so 3 selects scene 2.
            if ((target = GameUtil.parseIntArray(commands[pos + 1], ","))[0] == 0) {
                GameState.lives = 0;
                // Leaving from scene 2 switches to screen 11; other scenes set gameState 7.
                if (GameState.sceneId == 2) {
                    Main.GameMidlet.self.canvas.setScreen(11);
                } else {
                    this.game.gameState = 7;
                }
            } else {
                this.phase = 0;
                // step is zeroed first, so the advance below leaves it at 2 rather than past this
                // command.
                this.step = 0;
                GameState.eventRunning = false;
                GameState.timer = 0;
                GameState.hitsTaken = 0;
                GameState.combo = 0;
                GameState.stageMoney = 0;
                GameState.sceneId = (byte)(target[0] - 1);
                GameState.lives = 0;
                Main.GameMidlet.self.canvas.setScreen(4);
            }

            this.advance(2);
        } else if (commands[pos].equals("任务")) {
            this.game.talkBox.showMessage("获得任务");
            // The argument row is stored as given; its column 4 is the event id that advance
            // matches against.
            int[] quest = GameUtil.parseIntArray(commands[pos + 1], ",");
            GameState.quests = GameUtil.appendRow(GameState.quests, quest);
            // questProgress gets a 0 at the same position as the new quest row, keeping both tables
            // parallel.
            GameState.questProgress = GameUtil.appendInt(GameState.questProgress, 0);
            this.advance(0);
        } else if (commands[pos].equals("武器等级")) {
            GameUtil.parseIntArray(commands[pos + 1], ",");
            // Bonuses are reapplied from the player's current items.
            this.game.player.applyItemBonuses();
            this.advance(2);
        } else if (commands[pos].equals("等级")) {
            int[] level = GameUtil.parseIntArray(commands[pos + 1], ",");
            GameState.playerLevel = (byte)level[0];
            // initStats runs after playerLevel changes, so it sees the new value.
            this.game.player.initStats();
            this.game.player.applyItemBonuses();
            this.advance(2);
        } else if (commands[pos].equals("镜头")) {
            int[] target = GameUtil.parseIntArray(commands[pos + 1], ",");
            // Clamps the target so the view cannot pass the map edge: with width 480 and viewWidth
            // 240, a target of 300 becomes 240.
            if (this.game.mapView.width - this.game.mapView.viewWidth - target[0] < 0) {
                target[0] = this.game.mapView.width - this.game.mapView.viewWidth;
            }

            if (this.game.mapView.height - this.game.mapView.viewHeight - target[1] < 0) {
                target[1] = this.game.mapView.height - this.game.mapView.viewHeight;
            }

            // viewY is set to the bottom of the map on every call.
            this.game.mapView.viewY = this.game.mapView.height - GameState.screenHeight;
            System.out.println(" camY " + this.game.mapView.viewY);
            if (target[2] == 0) {
                // Scrolls right 5 per call, counting in cameraStep from 0, then snaps to the
                // target. From viewX 0 with target 23, viewX goes 5, 10, 15, 20, 25, then 23, and
                // the step advances.
                if (this.cameraStep < target[0]) {
                    this.cameraStep += 5;
                    this.game.mapView.viewX += 5;
                } else {
                    this.game.mapView.viewX = target[0];
                }
            } else if (this.game.mapView.viewX > target[0]) {
                // Scrolls left 5 per call until viewX is no longer past the target, then snaps.
                this.game.mapView.viewX -= 5;
            } else {
                this.game.mapView.viewX = target[0];
            }

            // Advances only when viewX equals the target; otherwise the command repeats on the
            // next call.
            if (this.game.mapView.viewX == target[0]) {
                this.advance(2);
            }
        } else if (commands[pos].equals("复位")) {
            // Refreshes the player, then moves one line.
            this.game.player.update();
            this.advance(0);
        } else if (commands[pos].equals("添加跟随")) {
            this.game.actors = Actor.appendActor(this.game.actors, new Actor((byte)7));
            // The follower sits 20 pixels left of the player and uses the other character's sprite
            // (1 - roleIndex).
            this.game.actors[this.game.actors.length - 1].placeAt(this.game, this.game.player.posX - 20, this.game.player.posY);
            this.game.actors[this.game.actors.length - 1].loadSprite(GameState.textTable[-GameState.roleIndex + 1][1], "/sprite/");
            // The follower is appended last, which '去除跟随' relies on when it removes the last
            // actor.
            GameState.followerFlag = 1;
            this.game.spriteManager.add(this.game.actors[this.game.actors.length - 1]);
            this.advance(0);
        } else if (commands[pos].equals("去除跟随")) {
            // Removes whichever actor is last; when actors is null it only logs. The flag is
            // cleared in both cases.
            if (this.game.actors == null) {
                System.out.println("无跟随npc");
            } else {
                System.out.println("actors" + this.game.actors.length);
                this.game.actors[this.game.actors.length - 1].sprite = null;
                this.game.spriteManager.remove(this.game.actors[this.game.actors.length - 1]);
                this.game.actors = Actor.removeActor(this.game.actors, this.game.actors.length - 1);
                System.out.println("actors" + this.game.actors.length);
            }

            GameState.followerFlag = 0;
            this.advance(0);
        } else if (commands[pos].equals("场景")) {
            byte level = Byte.parseByte(commands[pos + 1]);

            for(int n = 0; n < GameState.openScenes.length; ++n) {
                if (GameState.openScenes[n] == level) {
                    // sceneIndex becomes the scene's position within the sorted openScenes; it is
                    // unchanged if the scene is absent.
                    GameState.sceneIndex = (byte)n;
                }
            }

            this.advance(2);
        } else if (commands[pos].equals("退出场景")) {
            // Ends the run by zeroing lives and switching to screen 11.
            GameState.lives = 0;
            Main.GameMidlet.self.canvas.setScreen(11);
            this.advance(2);
        } else if (commands[pos].equals("回复")) {
            // The argument is "hp,mp", and these are added without a cap; a 0 in either means a
            // full restore, so "0,30" sets hp to maxHp and adds 30 to mp.
            int[] amount = GameUtil.parseIntArray(commands[pos + 1], ",");
            this.game.player.hp += amount[0];
            this.game.player.mp += amount[1];
            if (amount[0] == 0) {
                this.game.player.hp = this.game.player.maxHp;
            }

            if (amount[1] == 0) {
                this.game.player.mp = this.game.player.maxMp;
            }

            this.advance(2);
        } else if (commands[pos].equals("游戏结束")) {
            // The clear count is raised before saving, so the saved data includes this clear.
            this.game.gameState = 12;
            GameState.clearCount++;
            Main.GameCanvas.saveData();
            this.advance(0);
        } else if (commands[pos].equals("全倒")) {
            // Puts the player and every non-null actor and enemy into state 3 with action 3, then
            // plays and steps one frame of it.
            if (this.game.player != null) {
                this.game.player.state = 3;
                this.game.player.frame = 3;
                this.game.player.playAction();
                this.game.player.advanceFrame();
            }

            if (this.game.actors != null && this.game.actors.length > 0) {
                for(int n = 0; n < this.game.actors.length; ++n) {
                    if (this.game.actors[n] != null) {
                        this.game.actors[n].state = 3;
                        this.game.actors[n].frame = 3;
                        this.game.actors[n].playAction();
                        this.game.actors[n].advanceFrame();
                    }
                }
            }

            if (this.game.enemies != null && this.game.enemies.length > 0) {
                for(int n = 0; n < this.game.enemies.length; ++n) {
                    if (this.game.enemies[n] != null) {
                        this.game.enemies[n].state = 3;
                        this.game.enemies[n].frame = 3;
                        this.game.enemies[n].playAction();
                        this.game.enemies[n].advanceFrame();
                    }
                }
            }

            // Moves on only when the player's action 3 reaches its last frame, so the command
            // repeats until then.
            if (this.game.player.frameIndex == this.game.player.sprite.getFrameCount(3) - 1) {
                this.advance(0);
            }
        }
    }

    /**
     * Counts 0 and 1 both move one line. The script ends when step > length - 2: with 10 lines,
     * step 7 plus 2 gives 9 and ends it, while step 7 plus 1 gives 8 and continues.
     */
    public final void advance(int count) {
        if (count == 0) {
            ++this.step;
        } else {
            this.step += count;
        }

        if (this.step > this.currentEvent.script.length - 2) {
            this.phase = 0;
            this.step = 0;
            GameState.eventRunning = false;
            // Only an event linked to an NPC clears that actor's eventIndex, npcEventId and its
            // quest rows.
            if (this.currentEvent.npc != 0) {
                this.game.actors[this.currentEvent.npc - 1].eventIndex = -1;
                this.game.npcEventId = -1;

                // Quest rows added by "任务" carry the owning event id in column 4. When that event
                // ends, the row and the questProgress entry at the same position are removed together.
                for(int n = 0; GameState.quests != null && n < GameState.quests.length; ++n) {
                    if (GameState.quests[n][4] == this.currentEvent.id) {
                        GameState.quests = GameUtil.removeAt(GameState.quests, n);
                        GameState.questProgress = GameUtil.removeAt(GameState.questProgress, n);
                        // Steps back so that the row moved into position n is checked too.
                        --n;
                    }
                }
            }

            // Reloading rebuilds events from the records, so an event marked 2 by "完成事件" drops out
            // and one marked 1 by "触发事件" is picked up. It uses the current sceneId, so a "切换场景"
            // that changed the scene loads that scene's file.
            this.loadScript("/game/c" + GameState.sceneId + "e.txt");
            System.out.println("script is stop");
        }

        // Runs on every advance, so each command starts with fresh counters and no overlay image.
        this.useCount = 0;
        this.cameraStep = 0;
        if (this.overlayImage != null) {
            this.overlayImage = null;
        }

        System.out.println("prepStep = " + this.phase);
    }
}
