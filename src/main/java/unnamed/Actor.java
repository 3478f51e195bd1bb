/*
 * Runs one fighter or character on the battle map: the four player forms (kinds 0 to 3), a
 * follower that hunts enemies (kind 7), and other actors that only play an idle loop. Each tick
 * update() runs the actor's state machine, where state holds a numeric code. Hurt states go
 * through updateAttack, and attacks go through hitTargets and calcDamage. Planned velocity is then
 * cut by resolveCollision and clampPosition before it is added to the position. Scene and
 * GameState hold the shared data: enemies, layers, camera, experience, money and quests. paint
 * draws the sprite and calls renderEffects for overlays. placeAt has to run before update or
 * paint, because both read scene.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Actor extends Sprite {
  public byte stance = 0;
  /**
   * Length of the player combo. applyItemBonuses sets it to 6, the same as the length of each
   * attackFrames row, and hitTargets compares comboStep against it to choose how hard a hit lands.
   */
  public byte comboCount;
  /**
   * Index into the attackFrames row for the current combo hit. nextCombo advances it and wraps it
   * to 0.
   */
  public byte comboStep = 0;
  /**
   * Shared counter whose meaning depends on state. In state 4 it counts ticks held on a finished
   * attack frame, during skill 9 it counts the preparation down from 20, and for the kind 7
   * follower it delays the next enemy scan.
   */
  public int cooldown = 0;
  /**
   * Ticks spent in a hurt state. An attacker's hit resets it to 0, and updateAttack compares it
   * with 8 or with hitDuration.
   */
  public int hitTimer;
  public int hitDuration = 20;
  /**
   * Multiplier for walking speed and critRate. setType sets it to 2 for forms 1 and 3 and to 1 for
   * the other forms.
   */
  private int speedScale = 1;
  public boolean skillActive = false;
  public boolean invulnerable = false;
  /**
   * Set once auraTimer counts down to 0 while the aura is drawn in renderEffects.
   */
  public boolean auraDone = false;
  public AnimatedSprite2 sprite;
  public byte frame;
  public int frameIndex;
  public byte kind;
  public boolean facingLeft = false;
  public Main.BattleScreen scene;
  /**
   * Frame rectangle relative to posX/posY that enemies test their hits against. It is null while
   * invulnerable, and hitTargets skips any target whose hurtBox is null.
   */
  public Rect hurtBox;
  /**
   * Hit rectangle of the current attack frame, relative to posX/posY. It is only refreshed in
   * attack or skill states, before hitTargets and hitLayerSprites read it.
   */
  public Rect currentBox;
  public int index;
  public int expReward;
  public int expNeeded;
  public int maxHp;
  public int maxMp;
  public int bodyWidth;
  public int goldReward;
  public int eventIndex;
  /**
   * State code read by update and updateNpc. In the shown code 0 is idle, 1 is walking, 2 is hurt,
   * 3 is knockdown, 4 is the combo attack, 6 is a skill, 7 is a special hit reaction, 9 and 10 are
   * dashes, 11 is push-back, and 12 is the follower approaching a target.
   */
  public int state;
  // 0-下 1-上 2-左 3-右
  public byte moveDir;
  /**
   * Velocity planned for one tick. Collision and clamping may zero either axis, and the value is
   * added to the position once and then reset to 0.
   */
  public int velX;
  public int velY;
  /**
   * ready and active are both set by placeAt. paint draws the sprite only when both are true.
   */
  public boolean ready;
  private boolean active;

  static {
    String[] menuLabels = new String[] { "任务", "对话", "武器店", "道具店", "强化", "移动",
        "离开" };
  }

  /**
   * Id of the skill in progress, also used as its animation index. Values 9, 11, 12 and 13 are
   * handled, and -1 marks that no skill is running.
   */
  public byte skill = 0;
  /**
   * GameState.timer value when a transformation began. A nonzero value makes update revert the
   * form once more than 19 timer ticks have passed.
   */
  public int transformStart = 0;
  public int auraTimer = 0;
  public int reach = 10;
  /**
   * Damage of this actor's last successful hit, stored by hitTargets.
   */
  public int damage;
  public boolean isHurt = false;
  public boolean nearNpc = false;
  private int dashSpeed = 20;
  /**
   * Distance moved per tick while the knockdown animation plays.
   */
  public int dashDistance = 10;

  /**
   * Base value 11, lowered by 1 for each value-4 equipment entry and set to 1 on transformation.
   */
  public int moveCooldown;

  private boolean showLevelUp = false;
  private boolean showQuestBanner = false;
  public boolean noMpWarn = false;
  private int warnTimer = 0;
  private int questIndex;
  private int targetIndex;

  /**
   * Two rows of animation indexes, one per combo step. The row is picked by kind / 2, so kinds 0
   * and 1 use the first row and kinds 2 and 3 use the second.
   */
  private byte[][] attackFrames = new byte[][] { { 4, 8, 4, 5, 6, 7 }, { 7, 5, 4, 6, 7, 8 } };
  /**
   * While positive, state 4 counts it down and skips hit checks and the movement tail for that
   * tick.
   */
  private int pause = 0;
  /**
   * Result of the last calcDamage crit roll, passed to the floating damage number.
   */
  public boolean isCritical = false;
  /**
   * Number of ticks a finished combo animation is held before state 4 falls back to idle.
   */
  private int holdFrames = 5;

  /**
   * scene.tickCount of the last landed hit. comboHits resets once more than 30 ticks pass without
   * a hit.
   */
  public long lastHitTime;
  public int comboHits;

  /**
   * Body box relative to the position. It is used for wall, layer and NPC contact probes, and
   * loadSprite and setSprite each give it a different default.
   */
  public Rect hitBox;
  public boolean visible2;
  public int mp;
  public int hp;
  public int attack;
  public int defense;
  public int critRate;

  /**
   * Kinds 0 to 3 are player forms and receive level stats and item bonuses. Any other kind starts
   * idle with eventIndex -1, which means it has no NPC event.
   */
  public Actor(byte type) {
    this.kind = type;
    if (type == 0 || type == 2 || type == 1 || type == 3) {
      initStats();
      applyItemBonuses();
    } else {
      this.state = 0;
      this.eventIndex = -1;
    }
  }

  public final void initStats() {
    // Worked example with playerLevel 2: expNeeded is 160, attack 240, defense 60, hp and maxHp 500,
    // mp and maxMp 360. This overwrites attack and maxHp, so any item bonus has to be applied
    // again after it.
    expNeeded = 20 * GameState.playerLevel * GameState.playerLevel * GameState.playerLevel; // 经验值
    attack = 200 + 20 * GameState.playerLevel;
    defense = 50 + 5 * GameState.playerLevel;
    hp = 400 + GameState.playerLevel * 50;
    maxHp = hp;
    mp = 300 + GameState.playerLevel * 30;
    maxMp = mp;
  }

  public final void applyItemBonuses() {
    // Every call resets comboCount, critRate and moveCooldown to their base values before the
    // equipment loop changes them.
    comboCount = 6;
    // Example: playerLevel 3 gives (5 + 1) * 1 = 6. Forms 1 and 3 have speedScale 2 and double this.
    critRate = (5 + GameState.playerLevel / 2) * speedScale;
    moveCooldown = 11;
    // The entry's value picks the bonus and its index scales it. Value 1 at index 3 gives +30
    // attack. Value 2 at index 3 gives +60 maxHp and refills hp. Value 3 adds the index to
    // critRate. Value 4 lowers moveCooldown by 1 whatever the index. Other values are ignored.
    // attack and maxHp start again from their level values, so calls do not stack.
    attack = 200 + 20 * GameState.playerLevel;
    maxHp = 400 + GameState.playerLevel * 50;
    // An entry at index 0 adds nothing for values 1 to 3, because each of those bonuses is
    // multiplied by or equal to the index.
    for (int i = 0; i < GameState.equipment.length; i++) {
      if (GameState.equipment[i] == 1) {
        // 增加攻击力
        attack += i * 10;
        continue;
      }
      if (GameState.equipment[i] == 2) {
        // 增加生命上限
        maxHp += i * 20;
        hp = maxHp;
        continue;
      }
      if (GameState.equipment[i] == 3) {
        // 增加暴击率
        critRate += i;
        continue;
      }
      if (GameState.equipment[i] == 4) {
        moveCooldown -= 1;
        continue;
      }
    }
  }

  /**
   * sprite is cleared before construction, so if loading throws it stays null and update and paint
   * return at once. A successful load restarts at frame 0 with a 16 by 16 body box centred on the
   * position.
   */
  public final void loadSprite(String animPath, String imgPath) {
    try {
      this.sprite = null;
      this.sprite = new AnimatedSprite2(animPath, imgPath);
      this.frameIndex = 0;
      this.hitBox = new Rect(-8, -8, 16, 16);
    } catch (Exception ex) {
      ex.printStackTrace();
    }

  }

  /**
   * The body box here is 24 wide and spans from 12 above the position to 4 below it.
   */
  public void setSprite(AnimatedSprite2 s) {
    try {
      this.sprite = null;
      this.sprite = s;
      this.frameIndex = 0;
      this.hitBox = new Rect(-12, -12, 24, 16);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public final void setHitBox(Rect r) {
    this.hitBox = r;
  }

  /**
   * Only the kind 7 follower runs real AI here. It idles near the player, walks after the player,
   * chases an enemy within 60 px horizontally, and then plays the player's combo row against it.
   * Any other kind only loops its idle animation while in state 0.
   */
  private void updateNpc() {
    if (kind == 7) {
      hurtBox = this.sprite.getFrameRect();
      if (state == 0) {
        this.frame = 0;
        if (this.posX > scene.player.posX) {
          this.facingLeft = true;
        } else {
          this.facingLeft = false;
        }

        // 离玩家太远则跟随
        if (Math.abs(this.posX - scene.player.posX) > 60) {
          // setState is accepted here because the current state is 0.
          this.setState((byte) 1);
          System.out.println("npc walk");
        }
        // The enemy scan waits until cooldown has reached 0, which gives 10 ticks of rest after
        // each finished combo.
        if (cooldown > 0) {
          cooldown--;
        } else {
          // 检测附近的敌人
          if (scene.enemies != null && scene.enemies.length > 0) {
            for (int i = 0; i < scene.enemies.length; i++) {
              if (scene.enemies[i] == null) {
                continue;
              }
              // 敌人在60以内
              if (Math.abs(scene.enemies[i].posX - this.posX) < 60) {
                targetIndex = i;
                // state is assigned directly rather than through setState, so frameIndex is not
                // reset.
                state = 12;
                return;
              }
            }
          }

        }
      } else if (state == 1) {
        if (this.posX > scene.player.posX) {
          this.facingLeft = true;
        } else {
          this.facingLeft = false;
        }
        this.frame = 1;
        // Each axis stops inside a 10 px dead zone around the player. Once both axes stop, the
        // follower returns to idle.
        if (Math.abs(this.posX - this.scene.player.posX) > 10) {
          if (this.facingLeft) {
            this.velX = -6;
          } else {
            this.velX = +6;
          }
        } else {
          this.velX = 0;
        }
        if (Math.abs(this.posY - this.scene.player.posY) > 10) {
          if (this.posY > this.scene.player.posY) {
            this.velY = -6;
          } else {
            this.velY = 6;
          }
        } else {
          this.velY = 0;
        }

        if (velX == 0 && velY == 0) {
          this.setState((byte) 0);
        }
        // A follower more than one screen width away jumps straight onto the player's position.
        if (Math.abs(this.posX - scene.player.posX) > GameState.screenWidth) {
          this.posX = scene.player.posX;
          this.posY = scene.player.posY;
          this.setState((byte) 0);
        }
      } else if (state == 4) {
        // The follower uses the combo row of the player's current form, so a player transformation
        // changes its attacks as well.
        this.frame = attackFrames[scene.player.kind / 2][comboStep];
        currentBox = this.sprite.getHitRect();
        if (currentBox != null) {
          if (scene.enemies != null && scene.enemies.length > 0) {
            this.hitTargets();
          }
        }
        if (currentBox != null) {
          if (scene.mapLayers != null && scene.mapLayers.length > 0) {
            this.hitLayerSprites();
          }
        }
        // On the last frame of a combo step, comboStep advances and the method returns before the
        // movement tail runs. The next tick then plays the animation for the new step.
        if (this.frameIndex == this.sprite
            .getFrameCount(attackFrames[scene.player.kind / 2][comboStep]) - 1) {
          comboStep++;
          // After all 6 steps the follower idles and waits 10 ticks before it scans for enemies
          // again.
          if (comboStep == attackFrames[scene.player.kind / 2].length) {
            this.setState((byte) 0);
            cooldown = 10;
          }
          return;
        }

        // If the target is missing, the animation keeps playing in place without turning, and the
        // collision and movement tail is skipped.
        if (scene.enemies == null || scene.enemies.length < (targetIndex + 1)
            || scene.enemies[targetIndex] == null) {
          playAction();
          this.advanceFrame();
          return;
        }
        if (this.posX > scene.enemies[targetIndex].posX) {
          this.facingLeft = true;
        } else {
          this.facingLeft = false;
        }
      } else if (this.state == 2 || this.state == 3) {
        updateAttack();
        playAction();
        this.sprite.setFrame(this.frameIndex);
        if (this.hitBox != null) {
          resolveCollision(0);
        }

        clampPosition();
        if (velX != 0 || velY != 0) {
          posX += velX;
          posY += velY;
          velX = 0;
          velY = 0;
        }
        return;
      } else if (state == 12) {
        if (scene.enemies == null || scene.enemies.length < (targetIndex + 1)
            || scene.enemies[targetIndex] == null) {
          this.setState((byte) 0);
          return;
        }
        frame = 0;
        // The follower closes in 6 px per tick until it is within 30 px horizontally and 10 px
        // vertically. Only then does frame stay 0, and the switch to attack with comboStep 0
        // happens.
        if (scene.enemies[targetIndex].posX - posX > 30) {
          facingLeft = false;
          velX = 6;
          this.frame = 1;
        } else if (posX - scene.enemies[targetIndex].posX > 30) {
          facingLeft = true;
          velX = -6;
          this.frame = 1;
        }
        if (Math.abs(scene.enemies[targetIndex].posY - this.posY) > 10) {
          if (scene.enemies[targetIndex].posY > this.posY) {
            velY = +6;
          } else {
            velY = -6;
          }
          this.frame = 1;
        }
        if (frame == 0) {
          state = 4;
          comboStep = 0;
        }
      }
      // update position
      playAction();
      advanceFrame();
      if (this.hitBox != null) {
        resolveCollision(1);
        resolveCollision(2);
      }

      clampPosition();
      if (velX != 0 || velY != 0) {
        posX += velX;
        posY += velY;
        velX = 0;
        velY = 0;
      }
    } else {
      if (this.state == 0) {
        this.frame = 0;
        this.sprite.setAnim(frame);
        advanceFrame();
      }
    }

  }

  /**
   * Must run before update or paint, because both dereference scene, and paint draws only after
   * ready and active are set here.
   */
  public final void placeAt(final Main.BattleScreen map, final int x, final int y) {
    this.scene = map;
    this.posX = x;
    this.posY = y;
    this.ready = true;
    active = true;
  }

  public final void update() {
    if (this.sprite == null) {
      return;
    }
    // Kinds 0 to 3 take the player path below, and every other kind uses updateNpc.
    if (this.kind != 0 && this.kind != 2 && this.kind != 1 && this.kind != 3) {
      updateNpc();
    } else {
      // 更新受击判定框
      hurtBox = this.sprite.getFrameRect();

      // 无敌期间没有受击判定框
      if (invulnerable) {
        // While invulnerable is set this actor has no hurtbox. invulnerableTimer counts down to 0
        // and then clears the flag. The knockdown path sets invulnerableTimer to -1, which matches
        // neither branch, so invulnerable stays true until something assigns invulnerableTimer
        // again.
        hurtBox = null;
        if (invulnerableTimer > 0) {
          invulnerableTimer--;
        } else if (invulnerableTimer == 0) {
          invulnerable = false;
        }
      }

      // A labelled block, so that states which move on their own, or which need to hold a frame,
      // can skip the shared collision, animation and scroll tail with break movement.
      movement: {
        // Walking sets only the axis named by moveDir, at 6 * speedScale, which is 12 px per tick
        // in forms 1 and 3.
        if (this.state == 1) {
          switch (moveDir) {
            case 0:
              this.velY = 6 * speedScale;
              break;
            case 1:
              this.velY = -6 * speedScale;
              break;
            case 2:
              this.facingLeft = true;
              this.velX = -6 * speedScale;
              break;
            case 3:
              this.facingLeft = false;
              this.velX = +6 * speedScale;
              break;
          }
          // The NPC touch test runs only in sceneId 2 with no enemies, and checks only kind 4
          // actors, which must have a hitBox.
          if (this.hitBox != null) {
            // The probe is the body box moved by the planned velocity, so an NPC is detected
            // before the two boxes overlap.
            Rect probe = new Rect(posX + hitBox.x + velX, posY + hitBox.y + velY, hitBox.width,
                hitBox.height);
            if (scene.actors != null) {
              if (scene.actors.length != 0) {
                if (GameState.sceneId == 2) {
                  if (scene.enemies == null) {
                    for (int c = 0; c < scene.actors.length; c++) {
                      if (scene.actors[c].kind == 4) {
                        Rect npcBox = new Rect(scene.actors[c].posX + scene.actors[c].hitBox.x,
                            scene.actors[c].posY + scene.actors[c].hitBox.y,
                            scene.actors[c].hitBox.width, scene.actors[c].hitBox.height);
                        if (GameUtil.intersects(probe, npcBox)) {
                          // 碰到NPC，停止移动并准备对话
                          this.velX = 0;
                          this.velY = 0;
                          nearNpc = true;
                          // The touched NPC's event and index are passed to the scene, which uses
                          // them to open a dialogue.
                          scene.npcEventId = (byte) scene.actors[c].eventIndex;
                          System.out.println(" scene.actorId = " + scene.npcEventId);
                          scene.npcType = (byte) scene.actors[c].index;
                          // 根据序号显示不同的对话
                          if (scene.actors[c].index == 4) {
                            scene.npcLine = "我是无所不知的阿土伯。";
                          } else if (scene.actors[c].index == 3) {
                            scene.npcLine = "真相只有一个，你就是凶手。";
                          } else if (scene.actors[c].index == 5) {
                            scene.npcLine = "啦啦啦，清扫清扫！";
                          }
                          // Breaking on the first touching NPC is what keeps nearNpc true.
                          // Without it, a later kind 4 actor that is not touched would reset the
                          // flag to false.
                          break;
                        } else {
                          nearNpc = false;
                        }
                      }
                    }
                  }

                }

              }
            }
          }
          if (this.sprite != null) {
            this.frame = 1;
          }
        } else if (state == 0) {
          if (this.sprite != null) {
            this.frame = 0;
          }

        } else if (this.state == 2 || this.state == 3 || this.state == 11) {
          if (scene.cameraOffset != 0) {
            scene.cameraOffset = 0;
          }
          updateAttack();
          playAction();
          this.sprite.setFrame(this.frameIndex);
          if (this.hitBox != null) {
            resolveCollision(0);
          }

          clampPosition();
          if (velX != 0 || velY != 0) {
            posX += velX;
            posY += velY;
            velX = 0;
            velY = 0;
          }
          scene.mapView.scrollTo(posX, posY);
          break movement;
        } else if (this.state == 4) {
          if (this.sprite == null) {
            break movement;
          }
          // 移动攻击
          if (cooldown == holdFrames) {
            this.setState((byte) 0);
            cooldown = 0;
            comboStep = 0;
            break movement;
          } else {
            this.frame = attackFrames[this.kind / 2][comboStep];
          }
          // 增加停顿，节奏
          if (pause > 0) {
            pause--;
            break movement;
          }
          currentBox = this.sprite.getHitRect();
          if (currentBox != null) {
            if (scene.enemies != null && scene.enemies.length > 0) {
              this.hitTargets();
            }
          }
          if (currentBox != null) {
            if (scene.mapLayers != null && scene.mapLayers.length > 0) {
              this.hitLayerSprites();
            }
          }

          // Holding on the last frame also keeps frameIndex at its end, which is the condition
          // setState needs to leave state 4.
          if (this.frameIndex == this.sprite
              .getFrameCount(attackFrames[this.kind / 2][comboStep]) - 1) {
            cooldown++;
            break movement;
          }
        } else if (state == 7) {
          // renderEffects draws a separate effect animation while the actor is in state 7.
          this.frame = 2;
        } else if (state == 9) {
          if (this.facingLeft) {
            this.frame = 10;
          } else {
            this.frame = 9;
          }
          if (frameIndex < sprite.getFrameCount(frame) - 1) {
            velX = dashSpeed;
          } else {
            state = 0;
            cooldown = 0;
          }
        } else if (this.state == 10) {
          if (facingLeft) {
            frame = 9;
          } else {
            frame = 10;
          }
          if (frameIndex < sprite.getFrameCount(frame) - 1) {
            velX = -dashSpeed;
          } else {
            state = 0;
          }
        } else if (this.state == 6) {
          // Skill 9 only arms the transformation timer. Skill 11 slides kind 0 at half dash speed.
          // Skill 12 makes kind 0 invulnerable, and makes kind 3 lunge 80 px three frames before
          // the end. Skill 13 is invulnerable for every form.
          switch (skill) {
            case 9:
              if (!this.skillActive) {
                this.skillActive = true;
                this.invulnerable = true;
                this.frame = 0; // 蓄力起始帧
                this.frameIndex = 0;
                this.cooldown = 20; // 准备动画时间
              }
              break;
            case 11:
              frame = skill;
              if (kind == 0) {
                if (facingLeft) {
                  velX = -dashSpeed / 2;
                } else {
                  velX = dashSpeed / 2;
                }
              }

              break;
            case 12:
              frame = skill;
              if (kind == 0) {
                invulnerable = true;
              } else if (kind == 3) {
                if (frameIndex == sprite.getFrameCount(12) - 3) {
                  if (facingLeft) {
                    velX = -80;
                  } else {
                    velX = 80;
                  }
                }
              }

              break;
            case 13:
              if (kind == 1 || kind == 3) {
                frame = skill;
                invulnerable = true;
              } else {
                frame = 12;
                invulnerable = true;
              }
              break;
          }
          currentBox = this.sprite.getHitRect();
          if (currentBox != null) {
            if (scene.enemies != null && scene.enemies.length > 0) {
              this.hitTargets();
            }
          }
          if (currentBox != null) {
            if (scene.mapLayers != null && scene.mapLayers.length > 0) {
              this.hitLayerSprites();
            }
          }

          // The transformation counts cooldown down from 20. At 10 the form swaps (0 and 1, 2 and
          // 3), which reloads the sprite through setType, and at 0 the skill ends. For example,
          // form 0 becomes form 1 ten ticks after skill 9 starts.
          if (skillActive) {
            // 准备阶段
            cooldown--;
            if (cooldown == 10) {
              // 切换形态
              if (kind == 0) {
                this.setType((byte) 1);
                moveCooldown = 1;
              } else if (kind == 2) {
                setType((byte) 3);
                moveCooldown = 1;
              } else if (kind == 3) {
                this.setType((byte) 2);
              } else if (kind == 1) {
                this.setType((byte) 0);
              }
            }
            if (cooldown == 0) {
              // 技能结束
              skillActive = false;
              invulnerable = false;
              state = 0;
              skill = -1;
            }
          } else {
            // 技能动画播放完毕
            if (frameIndex == sprite.getFrameCount(skill) - 1) {
              scene.cameraOffset = 0;
              state = 0;
              frameIndex = 0;
              // invulnerable is kept while post-knockdown invulnerability is still counting.
              if (invulnerableTimer == 0) {
                invulnerable = false;
              }
              skill = -1;
              break movement;
            }

          }
        }
        // Tail for idle, walking, dashes, state 7, combo frames that are not held, and skills.
        if (this.hitBox != null) {
          resolveCollision(0);
        }

        playAction();
        advanceFrame();
        clampPosition();
        if (velX != 0 || velY != 0) {
          posX += velX;
          posY += velY;
          velX = 0;
          velY = 0;
        }
        // The camera follows the player after the move.
        scene.mapView.scrollTo(posX, posY);
      }

      // 清空combo
      if (scene.tickCount - lastHitTime > 30) {
        if (GameState.combo < comboHits) {
          GameState.combo = comboHits;
        }
        comboHits = 0;
      }
      // 技能复位
      if (transformStart != 0 && GameState.timer - transformStart > 19) {
        // transformStart is cleared before setState runs, so this fires once even if setState refuses
        // the switch. Skill 9 costs no MP, and mp is zeroed here anyway.
        transformStart = 0;
        scene.cameraOffset = 0;
        skill = 9;
        setState((byte) 6); // 此处状态切换到准备阶段
        mp = 0;
        applyItemBonuses();
      }
    }
    // Mirroring is applied after all state logic, so turns made this tick show in this frame.
    this.sprite.setMirrored(facingLeft);
  }

  /**
   * Set to -1 during knockdown and to 20 when a player form recovers from it. update counts it
   * down, and paint uses it to blink the sprite.
   */
  private int invulnerableTimer;
  /**
   * Set on the actor that was hit, and cleared when its hit spark or hurt animation finishes.
   */
  public boolean effectShowing = false;

  public void paint(final Graphics graphics) {
    if (this.sprite == null) {
      return;
    }
    if (!active) {
      System.out.println("精灵关闭" + this.kind);
    }
    if (ready && active) {
      // 更新精灵位置
      this.sprite.setPosition(this.posX - this.scene.mapView.viewX,
          this.posY - this.scene.mapView.viewY);
      // 更新动画帧
      if (scene.gameState == 3 && state == 0) {
        this.advanceFrame();
      }
      // 闪烁效果
      if (invulnerableTimer <= 0 || invulnerableTimer % 2 != 0) {
        // While invulnerableTimer is positive the sprite is drawn only on odd values, which makes
        // it blink. At 0 or -1 it is always drawn.
        this.sprite.paint(graphics);
      }
    }

    // Overlays are drawn even when the sprite itself is skipped because the actor is not ready or
    // active.
    renderEffects(graphics);
    // The combo counter is shown only for player forms. Its size and position grow with the count:
    // 7 is drawn at x 50 with digit set 0, 42 at x 100 with set 1, and 150 at x 150 with set 2.
    // Each digit cell is one tenth of the strip width, and hudImages[15] starts 10 px left of the
    // number's right edge.
    if (this.kind == 0 || this.kind == 2 || this.kind == 1 || this.kind == 3) {
      if (comboHits > 99) {
        GraphicsUtil.drawNumber(graphics, comboHits, 150, 70,
            scene.numberImages[2], scene.numberImages[2].getWidth() / 10,
            scene.numberImages[2].getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
        graphics.drawImage(scene.hudImages[15], 140, 70,
            Graphics.BOTTOM | Graphics.LEFT);
      } else if (comboHits > 9) {
        GraphicsUtil.drawNumber(graphics, comboHits, 100, 70,
            scene.numberImages[1], scene.numberImages[1].getWidth() / 10,
            scene.numberImages[1].getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
        graphics.drawImage(scene.hudImages[15], 90, 70,
            Graphics.BOTTOM | Graphics.LEFT);
      } else if (comboHits > 0) {
        GraphicsUtil.drawNumber(graphics, comboHits, 50, 70,
            scene.numberImages[0], scene.numberImages[0].getWidth() / 10,
            scene.numberImages[0].getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
        graphics.drawImage(scene.hudImages[15], 40, 70,
            Graphics.BOTTOM | Graphics.LEFT);
      }
    }
  }

  /**
   * Each axis is zeroed on its own when the next position would leave 0 to width or 0 to
   * height of the map. The edges themselves are allowed.
   */
  public final void clampPosition() {
    // For example, posX 5 with velX -6 would give -1, so velX becomes 0 and the actor stops 5 px
    // from the edge instead of sliding to it.
    if ((this.posX + this.velX) < 0
        || (this.posX + this.velX) > this.scene.mapView.width) {
      this.velX = 0;
    }
    if ((this.posY + this.velY) < 0
        || (this.posY + this.velY) > this.scene.mapView.height) {
      this.velY = 0;

    }
  }

  // type: 0-同时检测X和Y 1-只检测X 2-只检测Y
  public final void resolveCollision(int type) {
    // type must be 0, 1 or 2, since probe is only built for those values. The map's tile collision
    // is checked first, then every layer object that has bounds, and any blocker zeroes the axes
    // that were tested.
    Rect probe = null;
    Rect blocker = null;
    if (type == 0) {
      probe = new Rect(posX + hitBox.x + velX, posY + hitBox.y + velY, hitBox.width, hitBox.height);
    } else if (type == 1) {
      probe = new Rect(posX + hitBox.x + velX, posY + hitBox.y, hitBox.width, hitBox.height);
    } else if (type == 2) {
      probe = new Rect(posX + hitBox.x, posY + hitBox.y + velY, hitBox.width, hitBox.height);
    }
    blocker = scene.mapView.catchCollision(probe);
    if (scene.mapLayers != null) {
      for (int j = 0; j < scene.mapLayers.length; j++) {
        if (scene.mapLayers[j].bounds != null) {
          // Layer objects, like actors, stand at map coordinates; the view offset is only for
          // drawing.
          Rect layerBox = new Rect(scene.mapLayers[j].bounds.x + scene.mapLayers[j].x,
              scene.mapLayers[j].bounds.y + scene.mapLayers[j].y, scene.mapLayers[j].bounds.width,
              scene.mapLayers[j].bounds.height);
          if (GameUtil.intersects(probe.x, probe.y, probe.width, probe.height, layerBox.x,
              layerBox.y, layerBox.width, layerBox.height)) {
            System.out.println("incollLayer");
            blocker = layerBox;
          }

        }
      }
    }
    if (blocker != null) {
      if (type == 0) {
        this.velX = 0;
        this.velY = 0;
      } else if (type == 1) {
        this.velX = 0;
      } else if (type == 2) {
        this.velY = 0;
      }
    }
  }

  /**
   * Called to chain the next combo hit. It clears the hold counter and wraps past the last step:
   * with comboCount 6, comboStep goes from 5 to 6 and is then reset to 0.
   */
  public final void nextCombo() {
    comboStep++;
    this.cooldown = 0;
    if (comboStep != comboCount - 1 && comboStep > comboCount - 1) {
      comboStep = 0;
    }
    this.frame = comboStep;
  }

  /**
   * A request is accepted only from idle or walking, or from state 4 on its last frame; in any
   * other state it is ignored. Entering state 6 takes MP by skill: 100 for skill 11, 150 for skill
   * 12, and 250 for skill 13, which also shakes the camera by 5.
   */
  public final void setState(final byte newState) {
    if (this.state == 1 || state == 0) {
      this.state = newState;
      this.frameIndex = 0;
      if (newState == 6) {
        if (this.skill == 11) {
          mp -= 100;
        } else if (this.skill == 12) {
          mp -= 150;
        } else if (this.skill == 13) {
          mp -= 250;
          scene.cameraOffset = 5;
        }
      }
    } else if (this.state == 4) {
      if (this.frameIndex == this.sprite.getFrameCount(this.frame) - 1) {
        this.state = newState;
        this.frameIndex = 0;
        if (newState == 6) {
          if (this.skill == 11) {
            mp -= 100;
          } else if (this.skill == 12) {
            mp -= 150;
          } else if (this.skill == 13) {
            mp -= 250;
            scene.cameraOffset = 5;
          }
        }
      }

    }
  }

  /**
   * Worked example: attack 240 against defense 60 with a random term of 0 gives 180. Frame 13
   * makes that 410, and a roll below critRate returns 820. The method also sets isCritical, which
   * hitTargets passes on to the damage number.
   */
  public final int calcDamage(Actor target) {
    // 暴击判定用的随机数
    int critRoll = GameUtil.randomBelow(100);
    int damage = 0;
    int baseDamage = this.attack - target.defense
        + GameUtil.randomBetween(-10, 10);
    // A base below 5 is replaced by a small random amount starting at 1, so hits against strong
    // defense still do a little damage.
    if (baseDamage < 5) {
      baseDamage = 1 + GameUtil.randomBelow(5);
    }
    // 技能，动作9不造成伤害
    if (this.frame == 11) {
      damage = baseDamage + 50;
    } else if (this.frame != 9) {
      if (this.frame == 12) {
        damage = baseDamage * 2;
      } else if (this.frame == 13) {
        damage = baseDamage * 2 + 50;
      } else {
        damage = baseDamage;
      }
    }
    if ((kind == 0 || kind == 1) && this.frame == 6) {
      damage /= 5;
    }
    if (critRoll < critRate) {
      this.isCritical = true;
      return damage * 2;
    } else {
      this.isCritical = false;
      return damage;
    }
  }

  /**
   * The frame count is read for sprite.animIndex, so playAction must run first when the animation
   * changes. After the last frame the index wraps to 0.
   */
  public final void advanceFrame() {
    if (this.frameIndex < this.sprite
        .getFrameCount(this.sprite.animIndex) - 1) {
      this.frameIndex++;
    } else {
      this.frameIndex = 0;
    }
    this.sprite.setFrame(this.frameIndex);
  }

  public final void playAction() {
    this.sprite.setAnim(this.frame);
  }

  /**
   * Hits count only when the two actors are within 20 px vertically and the attack box overlaps
   * the enemy's hurtBox, both shifted to map positions. The reaction depends on the attack: a
   * skill's final frame knocks the enemy down, and the next-to-last combo step knocks it down.
   * Kind 11 enemies ignore finishing reactions and ignore ordinary hits while in state 4.
   */
  private void hitTargets() {
    for (int i = 0; i < scene.enemies.length; i++) {
      if (scene.enemies[i] != null) {
        // 判定是否命中
        Rect targetBox = scene.enemies[i].hurtBox;
        if (targetBox == null) {
          continue;
        }
        // Y方向相差20以内才判定
        if (scene.enemies[i].posY - this.posY <= 20
            && this.posY - scene.enemies[i].posY <= 20) {
          if (GameUtil.intersects(this.currentBox.x + this.posX,
              this.currentBox.y + this.posY, this.currentBox.width,
              this.currentBox.height, targetBox.x + scene.enemies[i].posX,
              targetBox.y + scene.enemies[i].posY, targetBox.width, targetBox.height)) {
            if (this.state == 6) {
              if (this.frameIndex == this.sprite
                  .getFrameCount(this.skill) - 1) {
                scene.enemies[i].state = 3;
                scene.enemies[i].frameIndex = 0;
              } else {
                scene.enemies[i].state = 2;
                // Skill 12 from form 0 or form 3 pushes the enemy back with state 11 instead of
                // the plain hurt state.
                if (skill == 12
                    && kind == 0
                    || skill == 12
                        && kind == 3) {
                  scene.enemies[i].state = 11;
                }
                scene.enemies[i].frameIndex = 0;
              }
            } else {
              if (comboStep == comboCount - 1) {
                if (scene.enemies[i].kind == 11) {
                } else {
                  scene.enemies[i].state = 3;
                  scene.enemies[i].frameIndex = 0;
                }
              } else if (comboStep == comboCount) {
                if (scene.enemies[i].kind == 11) {
                } else {
                  scene.enemies[i].state = 7;
                  scene.enemies[i].frameIndex = 0;
                }
              } else {
                if (scene.enemies[i].kind == 11
                    && scene.enemies[i].state == 4) {
                } else {
                  scene.enemies[i].state = 2;
                  scene.enemies[i].frameIndex = 0;
                }

              }
            }
            // Resetting the enemy's hitTimer restarts its hurt timing, even if an earlier hit is
            // still playing.
            scene.enemies[i].hitTimer = 0;
            scene.enemies[i].effectShowing = true;
            scene.enemies[i].isHurt = true;

            // 播放命中特效
            scene.effectAnims[0].setAnim((byte) 1);
            // 立即计算伤害并扣除敌人hp
            int dmg = calcDamage(scene.enemies[i]);
            damage = dmg;
            scene.enemies[i].hp -= dmg;
            // Any hit that drops hp to 0 or below forces knockdown, because death is handled at
            // the end of the knockdown in updateAttack.
            if (scene.enemies[i].hp <= 0) {
              scene.enemies[i].state = 3;
              scene.enemies[i].frameIndex = 0;
            }
            comboHits++;
            // 播放伤害数字
            scene.effects = FloatEffect.append(scene.effects,
                new FloatEffect(dmg, scene.bloodImages,
                    (byte) GameUtil.randomBelow(3), (byte) 1,
                    scene.enemies[i].posX - this.scene.mapView.viewX,
                    scene.enemies[i].posY - this.scene.mapView.viewY - 20, isCritical));
            // Each landed hit keeps the combo counter alive for another 30 ticks.
            lastHitTime = scene.tickCount;
          }
        }
      }
    }
  }

  /**
   * Layer objects in mode 0 whose hit box overlaps this actor's current attack box switch to state
   * 2 from frame 0. The layer boxes are shifted by the layer's x and y, and the attack box by this
   * actor's position.
   */
  private void hitLayerSprites() {
    if (scene.mapLayers != null) {
      for (int i = 0; i < scene.mapLayers.length; i++) {
        if (scene.mapLayers[i].mode == 0) {
          if (scene.mapLayers[i].currentBox != null) {
            Rect layerBox = new Rect(scene.mapLayers[i].currentBox.x + scene.mapLayers[i].x,
                scene.mapLayers[i].currentBox.y + scene.mapLayers[i].y,
                scene.mapLayers[i].currentBox.width, scene.mapLayers[i].currentBox.height);

            if (GameUtil.intersects(this.currentBox.x + this.posX,
                this.currentBox.y + this.posY, this.currentBox.width,
                this.currentBox.height, layerBox.x, layerBox.y, layerBox.width, layerBox.height)) {
              // 击中物体
              scene.mapLayers[i].state = 2;
              scene.mapLayers[i].frame = 0;
              System.out.println("layer sprite");
            }
          }
        }
      }
    }
  }

  /**
   * Hurt plays its animation once and returns to idle after 9 ticks, counting from the hitTimer of
   * 0 set by the hit. Knockdown slides the actor 10 px per tick away from where it faces and keeps
   * it invulnerable. After hitTimer exceeds hitDuration, 21 ticks by default, the actor either
   * dies or gets up.
   */
  public final void updateAttack() {
    // 受击
    if (this.state == 2) {
      this.frame = 2;
      if (this.frameIndex < this.sprite.getFrameCount(2) - 1) {
        this.frameIndex++;
      } else {
        effectShowing = false;
      }
      this.hitTimer++;
      if (this.hitTimer > 8) {
        this.frameIndex = 0;
        this.state = 0; // 返回闲置
        this.isHurt = false;
      }
    } else if (this.state == 3) {
      this.frame = 3;
      // 倒地动画
      if (this.frameIndex < this.sprite.getFrameCount(3) - 1) {
        this.frameIndex++;
        // The slide is applied only while the actor stands at least 10 px inside both horizontal
        // map edges.
        if ((this.posX - dashDistance >= 0)
            && (this.posX + dashDistance <= this.scene.mapView.width)) {
          if (this.facingLeft) {
            this.velX = dashDistance;
          } else {
            this.velX = -dashDistance;
          }
        }
      } else {
        effectShowing = false;
      }
      this.invulnerable = true;
      this.invulnerableTimer = -1;

      this.hitTimer++;
      if (this.hitTimer > this.hitDuration) {
        if (hp <= 0) {
          // 死亡处理
          this.sprite = null;
          // 获得经验
          GameState.experience += this.expReward;

          if (this.scene.gameState == 11) {
            GameState.kills++;
          }

          // Only one level is gained per kill. At level 2, experience 400 leaves 240, which is
          // still below the 540 needed at level 3.
          if (GameState.experience >= this.scene.player.expNeeded) {
            // 升级
            this.scene.player.showLevelUp = true;
            // Example: expNeeded 160 with experience 170 leaves 10, and playerLevel goes from 2 to 3.
            GameState.experience -= this.scene.player.expNeeded;
            GameState.playerLevel++;
            this.scene.player.initStats();
            this.scene.player.applyItemBonuses();
          }
          // 设置金钱
          GameState.stageMoney += this.goldReward;
          GameState.money += this.goldReward;
          // The stage money and the total money are each capped at 9999.
          if (GameState.stageMoney > 9999) {
            GameState.stageMoney = 9999;
          }
          if (GameState.money > 9999) {
            GameState.money = 9999;
          }

          if (GameState.quests != null) {
            for (int i = 0; i < GameState.quests.length; i++) {
              // Column 1 selects the row type. Type 2 counts kills of the index in column 5, up to
              // the limit in column 3, and shows the banner. Type 1 counts kills of the index in
              // column 2. Reaching column 3 sets the eventStates flag named in column 4.
              if (GameState.quests[i][1] == 2
                  && this.index == GameState.quests[i][5]) {
                if (GameState.questProgress[i] < GameState.quests[i][3]) {
                  this.scene.player.showQuestBanner = true;
                  GameState.questProgress[i]++;
                  this.scene.player.questIndex = i;
                }
              } else if (GameState.quests[i][1] == 1
                  && this.index == GameState.quests[i][2]) {
                GameState.questProgress[i]++;
              }
              if (GameState.questProgress[i] >= GameState.quests[i][3]) {
                // The flag is set again on every later kill once the progress has reached the
                // limit.
                Main.GameMidlet.self.canvas.eventStates[GameState.quests[i][4]] = 1;
              }

            }
          }
        } else {
          this.frameIndex = 0;
          this.state = 0; // 返回闲置
        }
        this.isHurt = false;
        if (this.kind == 0 || this.kind == 2 || this.kind == 1
            || this.kind == 3) {
          // Player forms get 20 ticks of blinking invulnerability after getting up. Any other kind
          // loses invulnerability at once.
          this.invulnerableTimer = 20;
        } else {
          this.invulnerable = false;
        }
        return;
      }
    } else if (state == 11) {
      // Push-back slides the actor 20 px per tick away from where it faces. hitTimer starts
      // counting only after the first frame, and the actor idles once it passes 8.
      this.frame = 3;
      if (this.frameIndex < this.sprite.getFrameCount(2) - 1) {
        this.frameIndex++;
      } else {
        effectShowing = false;
      }
      if (this.frameIndex > 0) {
        this.hitTimer++;
      }

      if (facingLeft) {
        this.velX = dashSpeed;
      } else {
        this.velX = -dashSpeed;
      }

      if (this.hitTimer > 8) {
        this.frameIndex = 0;
        this.state = 0; // 返回闲置
        this.isHurt = false;
      }
    }
  }

  /**
   * Reloading the sprite resets frameIndex and the body box. kind is updated after the load, and
   * speedScale is set for the new form. Forms 1 and 3 move twice as fast.
   */
  private void setType(byte type) {
    if (type == 2) {
      speedScale = 1;
      loadSprite("/sprite/npc001.ani", "/sprite/");
    } else if (type == 0) {
      speedScale = 1;
      loadSprite("/sprite/npc002.ani", "/sprite/");
    } else if (type == 1) {
      speedScale = 2;
      loadSprite("/sprite/npc004.ani", "/sprite/");
    } else if (type == 3) {
      speedScale = 2;
      loadSprite("/sprite/npc003.ani", "/sprite/");
    }
    this.kind = type;
  }

  /**
   * Moves 6 px per tick, on X first and on Y only once X matches, and never overshoots the target.
   * For example, from posX 100 toward tx 110 it goes to 106 and then stops at 110. anim 1 plays
   * the walk loop, and anim 2 also scrolls the map.
   */
  public final void moveToward(int tx, int ty, int anim, int faceDir) {
    if (this.posX < tx) {
      this.facingLeft = false;
      this.posX += 6;
      if (this.posX > tx) {
        this.posX = tx;
      }
    } else if (this.posX > tx) {
      this.facingLeft = true;
      this.posX -= 6;
      if (this.posX < tx) {
        this.posX = tx;
      }
    } else {
      if (this.posY < ty) {
        this.posY += 6;
        if (this.posY > ty) {
          this.posY = ty;
        }
      } else if (this.posY > ty) {
        this.posY -= 6;
        if (this.posY < ty) {
          this.posY = ty;
        }
      }
    }
    switch (anim) {
      case 0:
        break;
      case 1:
        this.frame = 1;
        this.playAction();
        this.advanceFrame();
        break;
      case 2: // 同时滚动地图
        this.frame = 1;
        this.playAction();
        this.advanceFrame();
        this.scene.mapView.scrollTo(this.posX, this.posY);
        break;
    }
  }

  public static Actor[] appendActor(Actor[] arr, Actor s) {
    // A null array becomes a one-element array holding the new actor.
    if (arr == null) {
      Actor[] newArr = new Actor[1];
      newArr[0] = s;
      return newArr;
    }
    Actor[] newArr = new Actor[arr.length + 1];
    System.arraycopy(arr, 0, newArr, 0, arr.length); // 复制旧数组
    // With followerFlag 1, a new actor other than kind 7 goes just before the last slot. For
    // example, [A, B, P] plus C gives [A, B, C, P]. This path needs arr to hold at least one
    // element.
    if (GameState.followerFlag == 1 && s.kind != 7) {
      // 新元素插到倒数第二位，原最后一个保持在最后
      newArr[newArr.length - 1] = newArr[newArr.length - 2];
      newArr[newArr.length - 2] = s;
    } else {
      newArr[newArr.length - 1] = s; // 添加新元素到末尾
    }
    return newArr;
  }

  /**
   * The passed array is changed in place: later elements shift left, and the last one is
   * duplicated, before a shorter copy is returned. For example, [A, B, C] with index 1 leaves the
   * argument as [A, C, C] and returns [A, C]. A null or one-element array returns null whatever
   * the index.
   */
  public static Actor[] removeActor(Actor[] array, int index) {
    if (array == null || array.length == 1) {
      return null; // 数组为空或只有一个元素
    }
    // 将后续元素向前移动一位
    for (int i = index; i < array.length - 1; i++) {
      array[i] = array[i + 1];
    }
    Actor[] newArray = new Actor[array.length - 1];
    System.arraycopy(array, 0, newArray, 0, array.length - 1);
    return newArray;
  }

  /**
   * Draws the overlays in this order: form 1's aura, the MP warning, the NPC talk icon, the hit
   * spark, the state 7 effect, the aura countdown, level-up, and the quest banner. Each overlay
   * advances its own effect animation once per call.
   */
  public final void renderEffects(Graphics graphics) {
    if (this.kind == 1) {
      scene.effectAnims[1].setAnim((byte) 0);
      scene.effectAnims[1].setPosition(this.posX - this.scene.mapView.viewX,
          this.posY - this.scene.mapView.viewY);
      scene.effectAnims[1].setMirrored(facingLeft);
      scene.effectAnims[1].paint(graphics);
      scene.effectAnims[1].nextFrame();
    }

    if (noMpWarn) {
      graphics.setFont(GraphicsUtil.smallFont);
      graphics.setColor(0x00F6FF);
      graphics.drawString("MP不足", this.posX - this.scene.mapView.viewX,
          this.posY - this.scene.mapView.viewY - 60,
          Graphics.BOTTOM | Graphics.HCENTER);
      // The warning stays for 20 paints and then clears itself.
      warnTimer++;
      if (warnTimer > 19) {
        noMpWarn = false;
        warnTimer = 0;
      }
    }
    if (nearNpc) {
      graphics.drawImage(scene.hudImages[16],
          this.posX - this.scene.mapView.viewX,
          this.posY - this.scene.mapView.viewY - 60, 0);
    }
    // The spark lands at a random offset of up to 30 px behind the facing direction, so repeated
    // hits do not stack exactly.
    if (this.effectShowing) {
      // 命中特效
      if (this.facingLeft) {
        this.scene.effectAnims[0].setPosition(this.posX - this.scene.mapView.viewX
            + GameUtil.randomBelow(30), this.posY - this.scene.mapView.viewY
            + GameUtil.randomBelow(30));
      } else {
        this.scene.effectAnims[0].setPosition(this.posX - this.scene.mapView.viewX
            - GameUtil.randomBelow(30), this.posY - this.scene.mapView.viewY
            + GameUtil.randomBelow(30));
      }

      // For non-player actors, the spark style follows the player's current form. For player
      // forms, it follows GameState.roleIndex unless index is 1.
      if (this.kind != 2 && this.kind != 3 && this.kind != 0
          && this.kind != 1) {
        if (this.scene.player.kind == 2
            || this.scene.player.kind == 3) {
          this.scene.effectAnims[0].setAnim((byte) 0);
        } else if (this.scene.player.kind == 0
            || this.scene.player.kind == 1) {
          this.scene.effectAnims[0].setAnim((byte) 1);
        }
      } else {
        if (this.index != 1) {
          if (GameState.roleIndex != 0) {
            this.scene.effectAnims[0].setAnim((byte) 0);
          } else {
            this.scene.effectAnims[0].setAnim((byte) 1);
          }
        } else {
          if (this.scene.player.kind == 2
              || this.scene.player.kind == 3) {
            this.scene.effectAnims[0].setAnim((byte) 0);
          } else if (this.scene.player.kind == 0
              || this.scene.player.kind == 1) {
            this.scene.effectAnims[0].setAnim((byte) 1);
          }
        }

      }

      this.scene.effectAnims[0].setMirrored(facingLeft);
      this.scene.effectAnims[0].paint(graphics);
      this.scene.effectAnims[0].nextFrame();
      if (this.scene.effectAnims[0].getFrameIndex() == this.scene.effectAnims[0]
          .getFrameCount(this.scene.effectAnims[0].animIndex) - 1) {
        this.effectShowing = false;
      }
    }

    if (state == 7) {
      this.scene.effectAnims[0].setPosition(this.posX - this.scene.mapView.viewX,
          this.posY - this.scene.mapView.viewY);
      this.scene.effectAnims[0].setAnim((byte) 2);
      this.scene.effectAnims[0].setMirrored(facingLeft);
      this.scene.effectAnims[0].paint(graphics);
      this.scene.effectAnims[0].nextFrame();
    }

    if (auraTimer > 0) {
      if (!showQuestBanner) {
        this.scene.effectAnims[2].setPosition(this.posX - this.scene.mapView.viewX,
            this.posY - this.scene.mapView.viewY - 160);
        this.scene.effectAnims[2].setAnim((byte) 0);
        this.scene.effectAnims[2].paint(graphics);
        this.scene.effectAnims[2].nextFrame();

        auraTimer--;
        if (auraTimer == 0) {
          auraDone = true;
        }
      }

    }

    if (showLevelUp) {
      // The level-up effect plays until the effect animation reaches the last frame of animation
      // 0.
      if (this.scene.effectAnims[4].getFrameIndex() == this.scene.effectAnims[4]
          .getFrameCount(0) - 1) {
        showLevelUp = false;
      }
      this.scene.effectAnims[4].setPosition(this.posX - this.scene.mapView.viewX,
          this.posY - this.scene.mapView.viewY);
      this.scene.effectAnims[4].setAnim((byte) 0);
      this.scene.effectAnims[4].paint(graphics);
      this.scene.effectAnims[4].nextFrame();
    }

    if (showQuestBanner) {
      // Draws half the banner image's height, starting at half its height times
      // quests[questIndex][2], so value 0 shows the top half and value 1 the lower half. The
      // banner sits 80 px above the actor.
      GraphicsUtil.drawImageClipped(scene.hudImages[18], posX - this.scene.mapView.viewX
          - scene.hudImages[18].getWidth() / 2, posY - this.scene.mapView.viewY - 80,
          scene.hudImages[18].getWidth(), scene.hudImages[18].getHeight() / 2, 0,
          (scene.hudImages[18].getHeight() / 2) * GameState.quests[questIndex][2], graphics);
      // While the quest banner shows, auraTimer counts up as its own timer, to 21 ticks. The
      // aura block above counts the same field down only when the banner is off, so the two
      // effects share one counter.
      auraTimer++;
      if (auraTimer > 20) {
        showQuestBanner = false;
        auraTimer = 0;
      }
    }
  }
}
