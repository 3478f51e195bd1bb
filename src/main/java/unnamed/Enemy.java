/*
 * Runs one computer-controlled enemy: the constructor sets its stats, updateNpc steps a
 * state-based AI each tick, and paint draws it. An idle enemy in state 0 starts chasing once the
 * player is within sightRange horizontally. In state 1 it faces or chases the player and sometimes
 * starts a random skill. In state 4 or 6 it plays that skill and damages the player when its box
 * overlaps the player's hurt box. paint writes currentBox and updateNpc reads it, so each hit test
 * uses the rectangle from the last paint.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Enemy extends Actor {

	private int attackRange;
	private int sightRange;
	/**
	 * agility is both the chase step per axis and the vertical range tolerance: twice the speed
	 * argument, so speed 3 gives 6.
	 */
	private int agility;

	public Enemy(int x, int y, int hpBase, int attack, int defense, int speed, int index, byte type,
			int expReward, int goldReward, Main.BattleScreen stage) {
		super((byte) 5);
		attackRange = 50;
		sightRange = 200;
		actionInterval = 1000;
		agility = speed * 2;
		// Hit points are twice hpBase, so 40 gives 80.
		maxHp = hpBase << 1;
		hp = maxHp;
		this.index = index;
		// An index of 1 is remapped to 1 minus GameState.roleIndex, so roleIndex 1 gives 0.
		if (this.index == 1)
			this.index = (-GameState.roleIndex) + 1;
		placeAt(stage, x, y);
		comboCount = 1;
		this.attack = attack;
		this.defense = defense;
		this.goldReward = goldReward;
		this.expReward = expReward;
	}

	private long lastActionTime;
	/**
	 * A new skill is rolled at most once per actionInterval, 1000 ms, measured against
	 * lastActionTime.
	 */
	private long actionInterval;
	private long now;
	private int skillCount;
        
	public final void setSprite(AnimatedSprite2 sprite) {
		try{
			this.sprite = sprite;
			setHitBox(new Rect(-12, -16, 24, 16));
			// Skills are picked as 4 plus randomBelow(skillCount), e.g. 12 animations give skills 4
			// to 11. On an exception, skillCount keeps its old value.
			skillCount = this.sprite.getAnimCount() - 4;
		}catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public final void updateNpc() {

		// The hurt box follows the current frame each tick and is null while invulnerable.
		hurtBox = sprite.getFrameRect();
		if (invulnerable)
			hurtBox = null;
		// While lastHitTime is positive, the whole update is skipped, movement included; an attack
		// that ends sets it to 10.
		if (lastHitTime > 0) {
			lastHitTime--;
			return;
		}
		if (state == 7) {
			effectShowing = false;
			frame = 2;
		} else if ((state == 2) || (state == 3) || (state == 11)) {
			auraDone = false;
			updateAttack();
			if (hitTimer > hitDuration) {
				invulnerable = false;
				if (index == 17) {
					frameIndex = 0;
					auraDone = true;
					state = 4;
					comboStep = 0;
					skill = 7;
				}
			}
		} else if (state == 1) {
			// Kind 11 turns the opposite way from other kinds and never steps toward the player.
			// On a roll of 0 to 3 it starts a skill with auraTimer 20, but leaves auraDone false.
			if (kind == 11) {
				if (((posX - scene.player.posX) > 0))
					facingLeft = false;
				if (((posX - scene.player.posX) < 0))
					facingLeft = true;
				now = System.currentTimeMillis();
				if (now - lastActionTime > actionInterval) {
					lastActionTime = now;

					switch (GameUtil.randomBelow(10)) {
						case 0:
						case 1:
						case 2:
						case 3:
							state = 4;
							comboStep = 0;
							frameIndex = 0;
							skill = (byte) (4 + GameUtil.randomBelow(skillCount));
							auraTimer = 20;
							break;
						default:
							break;
					}                                    
				}
			} else {
				if (((posX - scene.player.posX) > 0))
					facingLeft = true;
				if (((posX - scene.player.posX) < 0))
					facingLeft = false;
				// Out of range, the enemy steps agility toward the player on each axis. With
				// agility 6 and the player 100 to the right, velX is 6.
				if (Math.abs(posX - scene.player.posX) < attackRange && (Math.abs(posY - scene.player.posY) < agility)) {
					frame = 0;
				} else {
					if (((posX - scene.player.posX) > attackRange)) {
						velX = -agility;
					} else if ((scene.player.posX - posX) > attackRange) {
						velX = agility;
					}

					if (posY < scene.player.posY - agility) {
						velY = agility;
					} else if (posY > scene.player.posY + agility) {
						velY = -agility;
					}
					frame = 1;
				}

				now = System.currentTimeMillis();
				if (now - lastActionTime > actionInterval) {
					lastActionTime = now;

					// Other kinds start a skill on a roll of 4 to 7 and set auraDone, so the skill
					// branch runs from the next update.
					switch (GameUtil.randomBelow(10)) {
						case 4:
						case 5:
						case 6:
						case 7:
							frameIndex = 0;
							auraDone = true;
							state = 4;
							comboStep = 0;
							skill = (byte) (4 + GameUtil.randomBelow(skillCount));
							break;
						default:
							break;
					}
				}
			}
		} else if (state == 0) {
			frame = 0;
			if (Math.abs(scene.player.posX - posX) < sightRange)
				state = 1;
		} else if ((state == 4 || state == 6) && auraDone) {
			frame = skill;
			if (kind == 11 && skill == 3 && frameIndex == 1) {
				posX = scene.player.posX;
			} else if (index == 1 || index == 0) {
				if (skill == 10) {

					if (facingLeft)
						velX += 10;
					else
						velX -= 10;
				} else if (skill == 9) {

					if (facingLeft)
						velX -= 10;
					else
						velX += 10;
				} else if (skill == 11 && kind == 0) {

					if (facingLeft)
						velX -= 10;
					else
						velX += 10;
				}
			} else if (this.index == 14) {
				if (facingLeft)
					velX -= 8;
				else
					velX += 8;
			}
			// frameIndex back at 0 marks a finished pass. On the last combo step the enemy returns
			// to state 0 and pauses 10 updates.
			if (frameIndex == 0) {
				if (comboStep == comboCount - 1) {
					state = 0;
					frameIndex = 0;
					auraDone = false;
					invulnerable = false;
					lastHitTime = 10;
					System.out.println("attack_cd = " + cooldown);
					if (kind == 11) {
						posY = 250;
					}
				}
				nextCombo();
			}

			if (currentBox != null) {
				// check if we hit the player
				Rect playerBox = scene.player.hurtBox;
				// A hit needs the y positions within 20 of each other and overlapping boxes, both
				// shifted into world coordinates.
				if (playerBox != null && scene.player.posY - this.posY <= 20 && this.posY - scene.player.posY <= 20
						&& GameUtil.intersects(currentBox.x + posX, currentBox.y + posY, currentBox.width,
								currentBox.height, scene.player.posX + playerBox.x, playerBox.y + scene.player.posY,
								playerBox.width, playerBox.height)) {
					// start player hit animation & effect
					if (comboStep == comboCount - 1) {
						scene.player.state = 3;
					} else
						scene.player.state = 2;

					if (index == 17 && skill == 7) {
						scene.player.state = 11;
					}
					scene.player.frameIndex = 0;
					scene.player.hitTimer = 0;
					scene.player.effectShowing = true;

					scene.effectAnims[0].setAnim((byte) 0);
					scene.effectAnims[0].setFrame(0);
					// apply player damage
					damage = calcDamage(scene.player);
					scene.player.hp -= damage;
					// Lethal damage sets game state 7 in play mode 11, and 12 otherwise.
					if (scene.player.hp <= 0) {
						if (GameState.playMode == 11)
						{
							scene.gameState = 7;
						} else {
							scene.gameState = 12;
						}
					}

					GameState.hitsTaken++;
					scene.effects = FloatEffect.append(scene.effects,
							new FloatEffect(damage, scene.bloodImages, (byte) GameUtil.randomBelow(3), (byte) 1,
									scene.player.posX - scene.mapView.viewX,
									scene.player.posY - scene.mapView.viewY - 20, isCritical));
				}
			}
		}
		// Collisions are resolved before the velocity is applied, and the velocity then resets so
		// it never carries over.
		if (hitBox != null) {
			resolveCollision(1);
			resolveCollision(2);
			clampPosition();
		}
		if (velX != 0 || velY != 0) {
			posX += velX;
			posY += velY;
			velX = 0;
			velY = 0;
		}
	}

	public final void paint(Graphics graphics) {
		if (sprite == null)
			return;
		if (ready) {
			sprite.setMirrored(facingLeft);
			playAction();

			// In hit states 2, 3 and 11 the frame is pinned to frameIndex instead of advancing.
			if (state != 2 && state != 3 && state != 11)
				advanceFrame();
			else {
				sprite.setFrame(frameIndex);
			}
			sprite.setPosition(posX - scene.mapView.viewX, posY - scene.mapView.viewY);
			sprite.paint(graphics);
		}

		// currentBox is refreshed even when the enemy is not ready.
		currentBox = sprite.getHitRect();
		renderEffects(graphics);
	}

	/**
	 * A null array gives a one-element array; otherwise the result is one longer with the enemy
	 * last.
	 */
	public static Enemy[] appendEnemy(Enemy[] actors, Enemy enemy) {
		if (actors == null)
			return (new Enemy[] { enemy });
		Enemy newActors[] = new Enemy[actors.length + 1];
		System.arraycopy(actors, 0, newActors, 0, actors.length);
		newActors[newActors.length - 1] = enemy;
		return newActors;
	}

	/**
	 * Returns null for a null or one-element array, whatever objIdx is. It shifts entries left in
	 * the input itself: removing index 1 from [a,b,c] leaves the input [a,c,c] and returns [a,c].
	 */
	public static Enemy[] removeAt(Enemy actors[], int objIdx) {
		if (actors == null || actors.length == 1)
			return null;
		for (int i = objIdx; i < actors.length - 1; i++) {
			actors[i] = actors[i + 1];
		}

		Enemy newActors[] = new Enemy[actors.length - 1];
		System.arraycopy(actors, 0, newActors, 0, actors.length - 1);
		actors = newActors;
		return actors;
	}
}
