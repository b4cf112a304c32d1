/*
 * Runs one enemy actor each tick. think picks an update routine by typeId. That routine runs
 * status timers and leap physics in tickStatus, then follows a scripted patrol path until it ends
 * or the enemy is hit, then lets chooseAction pick an action code that the handler for the state
 * code in attrs[3] turns into movement, attacks and state changes. setState and onStateChanged map
 * each state code to an animation frame and reseed speed and leap values from it. canInteract
 * takes incoming hits: it applies defense and status effects and passes damage to heal, which
 * starts the death that onHit settles with drops, chasers and stage bookkeeping.
 */
package unnamed;

import game.CGame;

import javax.microedition.lcdui.Graphics;

public final class Enemy extends Actor
{
  /**
   * Twelve stats computed in initState as cubic polynomials of the level; index 1 becomes maxHp
   * and the others are copied into vitals.
   */
  private short[] computedStats;
  /**
   * bodySprite is the death animation that onHit waits on before settling a kill; shadowSprite is
   * created only when vitals[49] is 1.
   */
  private ImageEffect bodySprite, shadowSprite;
  /**
   * primed makes onHit do nothing but arm itself on its first call; burnIdle caches whether the
   * burn animation has finished.
   */
  private boolean primed, burnIdle, wasHit;
  /**
   * The three effect flags are set by canInteract and expire in tickStatus; attackHit records that
   * attackTargets struck the player or partner this tick; skipNextHit makes canInteract swallow
   * one hit, but tickStatus clears it again on the next tick.
   */
  private boolean buffActive, burnActive, freezeActive, attackHit, skipNextHit;
  /**
   * Patrol rows of five columns: cell id into FlyerLoader.cellTable, repeats wanted, repeats done,
   * current step (starting at 1) and animation frame.
   */
  private short[][] patrolPath;
  /**
   * heal keeps hp between 0 and maxHp; vitals[2] is lowered separately by canInteract.
   */
  private int maxHp, hp;
  /**
   * timer is shared by the buff and freeze effects, and both count it down in tickStatus. action
   * is the code chooseAction produces: 0 for none, 1 to 8 or 9 to 16 for a walk in a direction, 18
   * for an attack; the handlers also react to 17 and 19.
   */
  private int timer, typeId, action;
  /**
   * Buff damage per tick, and also the drain percent when a SaveStream source triggers effect type
   * 1.
   */
  private int tickDamage;
  /**
   * Random offset from GameUtils.randomInt(3) that is added to state 4 when an attack starts.
   */
  private int attackVariant;
  /**
   * Absolute distances to the player on each axis, refreshed by chooseAction.
   */
  private int dx, dy;
  /**
   * Own and player positions copied at the start of chooseAction.
   */
  private short ownX;
  private short ownY;
  private short playerX, playerY;
  /**
   * Landing y of a leap, or -1 when not leaping; isInLane compares against it for other enemies,
   * and onHit uses it to place drops at the landing height.
   */
  public short leapTargetY;
  /**
   * Leap velocity and per-step acceleration, reseeded from frame data by setState and canInteract.
   */
  private short velY;
  private short accel;
  /**
   * Counts leap ticks so that the physics in tickStatus runs only on even counts.
   */
  private int leapTick;
  public boolean isLeaping;
  /**
   * Set by updateFacing when the wanted direction reverses attrs[15]; the walking handlers then
   * fall back to state 1.
   */
  private boolean isOpposed;
  /**
   * decision is this tick's branch in chooseAction; lastDecision and repeatCount let a branch
   * persist over several ticks, as traced in case 3 there.
   */
  private byte decision, lastDecision;
  private byte repeatCount;
  private ImageEffect buffEffect, burnEffect, freezeEffect;
  /**
   * Completed patrol passes, compared with vitals[36] when a pass ends.
   */
  private int patrolLoops;
  public boolean useLargeDigits;
  /**
   * Shared by all enemies: counts kind 1 shots from spawnBullet, and shotLimitReached is true from
   * the tenth shot on.
   */
  public static int shotCount;
  public static boolean shotLimitReached;
  public static int lastTargetId = -1;
  /**
   * Enemy that last fired a kind 0 shot; initState clears it.
   */
  public static Enemy lastEnemy;
  public static int respawnDelay, remainingHits;
  public static boolean alerted;
  /**
   * Direction 0 to 7 last aimed at, or -1 before any aim; chooseAction case 6 reuses it across
   * ticks.
   */
  private int targetDir;
  /**
   * Replays of frame 4 in the dash state 11; it is reset to 0 just before that state is entered.
   */
  private int dashCount;
  /**
   * Animation frame for each state code 0 to 26, read by onStateChanged. For example, state 24
   * uses frame 25, and state 11 reuses frame 7 like state 8.
   */
  private static short[][] stateTable = new short[][]
  {
    { 0}, // 0
    { 0}, // 1
    { 1}, // 2
    { 2}, // 3
    { 3}, // 4
    { 4}, // 5
    { 5}, // 6
    { 6}, // 7
    { 7}, // 8
    { 8}, // 9
    { 9}, // 10
    { 7}, // 11
    {11}, // 12
    {12}, // 13
    {13}, // 14
    {14}, // 15
    {15}, // 16
    {16}, // 17
    {16}, // 18
    {17}, // 19
    {18}, // 20
    {20}, // 21
    {21}, // 22
    {22}, // 23
    {25}, // 24
    {26}, // 25
    {26}  // 26
  };

  /**
   * The three status animations are built here so that canInteract can call setup on them at any
   * time. computedStats gets its 12 slots here because initState writes into it. targetDir and
   * leapTargetY start at -1, meaning no aim and no leap.
   */
  public Enemy() {
    lastDecision = 0;
    repeatCount = 0;
    wasHit = false;
    dashCount = 0;
    this.buffEffect = new ImageEffect(game.CGame.effectSprites, (short) 36, 0, 0, 0, 0, false, 0, 100);
    this.burnEffect = new ImageEffect(game.CGame.effectSprites, (short) 36, 0, 0, 0, 0, false, 0, 100);
    this.freezeEffect = new ImageEffect(game.CGame.effectSprites, (short) 36, 0, 0, 0, 0, false, 0, 100);
    this.skipNextHit = false;
    this.computedStats = new short[12];
    this.targetDir = -1;
    this.leapTargetY = -1;
  }

  /**
   * Dash state 11. Each time isFrameStart holds, frame 4 is replayed until dashCount passes 3, so
   * starting from 0 it replays four times (counts 1 to 4) and the fifth restart returns to state
   * 1. The enemy steps in attrs[15] only while outside a 32 by 16 box centred on the player, and
   * strikes at every animation end.
   */
  private void stepMelee() {
    this.attacking = false;
    int playerX = game.CGame.player.attrs[8];
    short playerY = game.CGame.player.attrs[9];

    if (isFrameStart()) {
      if (this.dashCount > 3) {
        setState( (short) 1);
      } else {
        this.frameState[0] = 4;
        this.dashCount++;
      }
    }
    // Realigns the animation when attrs[15] differs from the wanted direction; the same pair of
    // calls appears in every walking handler.
    if (this.attrs[15] != this.direction) {
      syncFacing();
      syncNextAction();
    }

    short selfX = this.attrs[8];
    short selfY = this.attrs[9];
    short[] bounds = {
        (short) (playerX - 16), (short) (playerY - 8),
        (short) (playerX + 16), (short) (playerY + 8)};

    if (!GameUtils.isInsideRect(selfX, selfY, bounds)) {
      move(this.attrs[15], 0, 0);
    }
    if (isAnimationEnd()) {
      attackTargets();
    }
  }

  /**
   * State 9 turns toward the player each tick. Whenever isFrameStart holds, it rolls vitals[34]
   * percent for a follow-up attack. With n from randomInt(150), n of 100 or more gives state 4 and
   * n below 50 gives state 5, both only when vitals[32] is nonzero; otherwise state 6 follows if
   * vitals[29] is nonzero. A successful roll with none of these open, e.g. n = 70 with vitals[29]
   * at 0, stays in state 9; a failed roll returns to state 1.
   */
  private void stepShoot() {
    checkHazard();
    this.direction = isOneShort(isRightward(directionTo(game.CGame.player.attrs[8],
            game.CGame.player.attrs[9], 8)));
    syncNextAction();

    if (isFrameStart()) {
      if (GameUtils.chance100(this.vitals[34])) {
        int n = GameUtils.randomInt(150);
        if (n >= 100 && this.vitals[32] != 0) {
          setState( (short) 4);
        } else if (n < 50 && this.vitals[32] != 0) {
          setState( (short) 5);
        } else if (this.vitals[29] != 0) {
          setState( (short) 6);
        }
      } else {
        setState( (short) 1);
      }
    }
    move(this.attrs[15], this.vitals[1], this.vitals[1]);
    if (isAnimationEnd()) {
      attackTargets();
    }
  }

  /**
   * Ends state 10 after more than 30 ticks or once the player holds no actor, and puts the player
   * back in state 0 at the same moment so both leave together.
   */
  private void stepIdleTimeout() {
    if (this.elapsed > 30 || game.CGame.player.heldActorIndex == -1) {
      setState( (short) 1);
      game.CGame.player.setState( (short) 0);
    }
  }

  /**
   * Hit state 13 moves with getRange() and vitals[1]. At an animation end with a nonzero frame
   * total, that total becomes vitals[1] for later moves. At the next restart it returns to state
   * 1, or to 24 while a leap is still in the air.
   */
  private void stepGuard() {
    if (isFrameStart()) {
      if (!this.isLeaping) {
        setState( (short) 1);
      } else {
        setState( (short) 24);
      }
    }
    move(this.attrs[15], getRange(), this.vitals[1]);
    if (isAnimationEnd() && getFrameTotal() != 0) {
      this.vitals[1] = (short) getFrameTotal();
    }
  }

  /**
   * Hit state 14 moves and hands over to state 24 at the next restart.
   */
  private void stepRetreat() {
    if (isFrameStart()) {
      setState( (short) 24);
    }
    move(this.attrs[15], this.vitals[1], this.vitals[1]);
  }

  /**
   * State 15 is state 14 plus strikes on other enemies through hitNearbyActors.
   */
  private void stepSummon() {
    if (isFrameStart()) {
      setState( (short) 24);
    }
    hitNearbyActors();
    move(this.attrs[15], this.vitals[1], this.vitals[1]);
  }

  /**
   * State 16 behaves exactly like state 15.
   */
  private void stepSpecial() {
    if (isFrameStart()) {
      setState( (short) 24);
    }
    hitNearbyActors();
    move(this.attrs[15], this.vitals[1], this.vitals[1]);
  }

  /**
   * Runs only at animation end when checkHazard passes, and strikes every other enemy in enemyIds
   * that is in lane, in water, able to act and overlapping this hit rect. Each one gets its
   * direction from comparing the two x positions, takes this facing, enters state getRange() + 13
   * and is hit for the player's vitals[6] / 5 minus this enemy's vitals[6]. For example, 50 and 4
   * give 10 - 4 = 6.
   */
  private void hitNearbyActors() {
    if (isAnimationEnd() && checkHazard()) {
      for (int k = 0; k < game.CGame.enemyCount; k++) {
        Actor other = game.CGame.actors[game.CGame.enemyIds[k]];
        if (other != null && other != this && isInLane(other) &&
            other.isInWater() && other.canAct() &&
            GameUtils.rectsOverlap(getHitRect(), other.getBoundsRect())) {
          other.direction = isGreater( (int) other.attrs[8], (int) this.attrs[8]);
          other.facing = this.attrs[16];
          other.setState( (short) (getRange() + 13));
          other.canInteract(this, game.CGame.player.vitals[6] / 5 - this.vitals[6]);
        }
      }
    }
  }

  /**
   * Stun states 17 and 18 go to state 24 at the next restart while airborne, and to 21 otherwise.
   */
  private void stepStun() {
    if (isFrameStart()) {
      if (this.isLeaping) {
        setState( (short) 24);
      } else {
        setState( (short) 21);
      }
    }
  }

  /**
   * State 20 is the one state in which heal does not start death, so the check happens here. At
   * the next restart a non-positive hp leads to state 12 with flag 16384, and otherwise to 21.
   * Until then the enemy keeps moving and striking nearby enemies.
   */
  private void stepRetreatAttack() {
    if (isFrameStart()) {
      if (this.hp <= 0) {
        setState( (short) 12);
        addFlag(16384);
      } else {
        setState( (short) 21);
      }
    }
    hitNearbyActors();
    move(this.attrs[15], this.vitals[1], this.vitals[1]);
  }

  /**
   * Returns to state 1 at the next restart; syncFacing leaves the facing alone while in state 21.
   */
  private void stepWait() {
    if (isFrameStart()) {
      setState( (short) 1);
    }
  }

  /**
   * Leaves state 22 after more than 40 ticks; setState zeroes elapsed and each update adds one.
   */
  private void stepTimeout() {
    if (this.elapsed > 40) {
      setState( (short) 1);
    }
  }

  /**
   * At animation end, fires projectile type attrs[22] from the first two values of the hit rect,
   * or strikes in melee when attrs[22] is negative. The projectile is flipped when attrs[16] is 0,
   * starts at this y, and receives the vertical gap between the hit rect value and y. Its label
   * names this enemy and the bullet id. The next restart returns to state 1.
   */
  private void stepFire() {
    boolean flip = false;
    if (isAnimationEnd()) {
      if (this.attrs[22] >= 0) {
        short startX = getHitRect()[0];
        short startY = getHitRect()[1];
        Projectile.spawn(new StringBuffer().append("Enemy ").append(this.attrs[1]).
                         append(": bulletID=").append(this.attrs[22]).toString(),
                         this.attrs[22],
                         (this.attrs[16] == 0) ? true : flip, startX,
                         this.attrs[9], Math.abs(startY - this.attrs[9]), this);
      } else {
        attackTargets();
      }
    }
    if (isFrameStart()) {
      setState( (short) 1);
    }
  }

  /**
   * State 24 waits until the leap has ended, then goes to state 21 at the next restart.
   */
  private void stepPursue() {
    if (isFrameStart()) {
      if (!this.isLeaping) {
        setState( (short) 21);
      }
    }
  }

  /***************************
   * ANIMATION & MOVEMENT
   ***************************/
  private void updateFacing() {
    // Turns the chosen action into a wanted direction, where actions n and n + 8 share one; for
    // example, 1 and 9 both give 2, the inverse of directionForState. It also faces the player.
    // Actions 0 and 17 to 19 leave direction unchanged. isOpposed marks a wanted direction that
    // reverses attrs[15]; the reverse pairs are 2 and 3, 0 and 1, 4 and 7, 5 and 6.
    this.isOpposed = false;
    this.facing = isRightward(directionTo(game.CGame.player.attrs[8],
                                            game.CGame.player.attrs[9], 8));

    switch (this.action) {
      case 1:case 9:
        this.direction = 2;
        break;
      case 2:case 10:
        this.direction = 3;
        break;
      case 3:case 11:
        this.direction = 0;
        break;
      case 4:case 12:
        this.direction = 1;
        break;
      case 5:case 13:
        this.direction = 4;
        break;
      case 6:case 14:
        this.direction = 5;
        break;
      case 7:case 15:
        this.direction = 6;
        break;
      case 8:case 16:
        this.direction = 7;
        break;
    }

    // Opposing-direction checks
    if (this.direction == 2 && this.attrs[15] == 3) {
      this.isOpposed = true;
    } else if (this.direction == 3 && this.attrs[15] == 2) {
      this.isOpposed = true;
    } else if (this.direction == 0 && this.attrs[15] == 1) {
      this.isOpposed = true;
    } else if (this.direction == 1 && this.attrs[15] == 0) {
      this.isOpposed = true;
    } else if (this.direction == 4 && this.attrs[15] == 7) {
      this.isOpposed = true;
    } else if (this.direction == 7 && this.attrs[15] == 4) {
      this.isOpposed = true;
    } else if (this.direction == 5 && this.attrs[15] == 6) {
      this.isOpposed = true;
    } else if (this.direction == 6 && this.attrs[15] == 5) {
      this.isOpposed = true;
    }
  }

  /**
   * Strikes at animation end when checkHazard passes. The player enters state getRange() + 11 and
   * the partner enters getRange() + 13. Each gets a direction from the x comparison and the
   * reverse of this facing, and takes vitals[6] damage. Either hit sets attackHit, which stops
   * updateBehaviour advancing frameState[1] this tick. Breakable actors in lane and overlapping
   * only receive a zero-damage canInteract.
   */
  private void attackTargets() {
    if (isAnimationEnd() && checkHazard()) {
      this.attackHit = false;

      // Check player
      if (game.CGame.player != null && game.CGame.player.canAct() &&
          isInLane(game.CGame.player) &&
          GameUtils.rectsOverlap(getHitRect(),
                                 game.CGame.player.getBoundsRect())) {
        game.CGame.player.direction = isGreater((int) game.CGame.player.attrs[8],
                (int) this.attrs[8]);
        game.CGame.player.facing = reverseDirection(this.attrs[16]);
        game.CGame.player.setState( (short) (getRange() + 11));
        game.CGame.player.canInteract(this, this.vitals[6]);
        this.attackHit = true;
      }

      // Check partner
      if (game.CGame.player.partner != null && game.CGame.player.partner.canAct() &&
          isInLane(game.CGame.player.partner) &&
          GameUtils.rectsOverlap(getHitRect(),
                                 game.CGame.player.partner.getBoundsRect())) {
        game.CGame.player.partner.direction = isGreater(
            (int) game.CGame.player.partner.attrs[8], (int) this.attrs[8]);
        ( (EntityList) game.CGame.player.partner).facing = reverseDirection(this.attrs[16]);
        game.CGame.player.partner.setState( (short) (getRange() + 13));
        game.CGame.player.partner.canInteract(this, this.vitals[6]);
        this.attackHit = true;
      }

      // Check other actors
      for (int k = 0; k < game.CGame.breakableCount; k++) {
        Actor other = game.CGame.actors[game.CGame.breakableIds[k]];
        if (other != null && isInLane(other) && other.canAct() &&
            GameUtils.rectsOverlap(getHitRect(), other.getBoundsRect())) {
          other.canInteract(this, 0);
        }
      }
    }
  }

  /**
   * State 19 makes canAct false. At the next restart it sets attrs[6], the tileMaps index that
   * canAct reads, to 13 and returns to state 1.
   */
  private void stepRecover() {
    if (isFrameStart()) {
      this.attrs[6] = 13;
      setState( (short) 1);
    }
  }

  /**
   * Maps direction 0 to 7 to its walk action 1 to 8, or with useAlt to 9 to 16. For example,
   * direction 2 gives 1 or 9, which updateFacing maps back to 2. Any other value, such as a
   * targetDir still at -1, returns the current action unchanged.
   */
  private int directionForState(int baseDir, boolean useAlt) {
    int result;
    switch (baseDir) {
      case 0:
        result = useAlt ? 11 : 3;
        break;
      case 1:
        result = useAlt ? 12 : 4;
        break;
      case 2:
        result = useAlt ? 9 : 1;
        break;
      case 3:
        result = useAlt ? 10 : 2;
        break;
      case 4:
        result = useAlt ? 13 : 5;
        break;
      case 5:
        result = useAlt ? 14 : 6;
        break;
      case 6:
        result = useAlt ? 15 : 7;
        break;
      case 7:
        result = useAlt ? 16 : 8;
        break;
      default:
        result = this.action;
        break;
    }
    return result;
  }
  
  /**
   * Sorts the angle from this position to the point into eight bins 32 units wide, bounded at 16 +
   * 32k. For example, 100 lies in 80 to 112 and gives 6, and 130 gives 0. Anything at or below 16
   * or above 240 gives 1.
   */
  private short directionTo(int toX, int toY, int steps) {
	    int angle = GameUtils.angleOf(
	        toX - this.attrs[8],
	        toY - this.attrs[9]);
	    int result = -1;
	    // map the angle to one of eight directions
	    switch (8) {
	    case 8:
	      if (16 < angle && angle <= 48)
	        result = 7;
	      else if (48 < angle && angle <= 80)
	        result = 3;
	      else if (80 < angle && angle <= 112)
	        result = 6;
	      else if (112 < angle && angle <= 144)
	        result = 0;
	      else if (144 < angle && angle <= 176)
	        result = 4;
	      else if (176 < angle && angle <= 208)
	        result = 2;
	      else if (208 < angle && angle <= 240)
	        result = 5;
	      else
	        result = 1;
	     
	      break;
	    }

	    return (short) result;
	  }

  /**
   * Spawns an Enemy2 from bulletTemplate carrying this enemy's attack in attrs[22] and its
   * direction and facing. Nothing happens if the template is not an Enemy2 or spawnActor returns
   * null. Kind 0 starts on this enemy in state 9, records lastEnemy, and clears this enemy's flags
   * 16 and 8, which makes canAct false. Kind 1 starts 21 pixels ahead, to lower x when attrs[16]
   * is 0, in state 12, and is counted in shotCount.
   */
  private void spawnBullet(int kind) {
    Actor slot = game.CGame.getActor(game.CGame.bulletTemplate);

    if (slot instanceof Enemy2) {
      Enemy2 bullet = (Enemy2) game.CGame.spawnActor( (Actor) slot, false);
      if (bullet != null) {
        bullet.attrs[22] = this.vitals[6];
        bullet.direction = this.attrs[15];
        bullet.facing = this.attrs[16];

        switch (kind) {
          case 0:
            bullet.setPosition(this.attrs[8], this.attrs[9]);
            bullet.addFlag(16);
            bullet.addFlag(8);
            bullet.setState( (short) 9);
            lastEnemy = this;
            clearFlag(16);
            clearFlag(8);
            break;
          case 1:
            bullet.setPosition(this.attrs[16] ==
                                          0 ? (short) (this.attrs[8] - 21) :
                                          (short) (this.attrs[8] + 21),
                               this.attrs[9]);
            bullet.addFlag(16);
            bullet.addFlag(8);
            bullet.setState( (short) 12);
            if ( ++shotCount >= 10) {
              shotLimitReached = true;
            } else {
              shotLimitReached = false;
            }
            break;
        }
      }
    }
  }


  /**
   * Per-tick update for typeIds 17 and 19. tickStatus runs first for timers and leap physics.
   * While vitals[37] is 0 the enemy only follows its patrol path. Otherwise, unless checkHit
   * reports a hit, elapsed advances, chooseAction and updateFacing refresh the plan, and the
   * handler for the state code in attrs[3] runs. It always returns false.
   */
  private boolean updateBehaviour() {
    if (tickStatus()) {
      if (this.vitals[37] == 0) {
        moveAlongPath();
      } else if (!checkHit()) {
        this.elapsed++ ;
        chooseAction();
        updateFacing();

        if (isAnimationEnd()) {
          syncNextAction();
        }

        switch (this.attrs[3]) {
          case 12:
            onHit();
            break;
          case 0:
            stepIdle();
            break;
          case 1:
            stepAttackReady();
            break;
          case 2:
            onMove();
            break;
          case 26:
            if (isFrameStart())
              setState((short) 1);
            break;
          case 3:
            stepApproach(); 
            break;
          case 4:
          case 5:
          case 6:
            stepInRange();
            break;
          case 7:
            stepHold();
            break;
          case 8:
            stepBlock();
            break;
          case 9:
            stepShoot();
            break;
          case 10:
            stepIdleTimeout();
            break;
          case 11:
            stepMelee();
            break;
          case 13:
            stepGuard();
            break;
          case 14:
            stepRetreat();
            break;
          case 15:
            stepSummon();
            break;
          case 16:
            stepSpecial();
            break;
          case 17:
          case 18:
            stepStun();
            break;
          case 20:
            stepRetreatAttack();
            break;
          case 21:
            stepWait();
            break;
          case 23:
            stepFire();
            break;
          case 22:
            stepTimeout();
            break;
          case 100:
            moveToTarget();
            break;
          case 24:
            stepPursue();
            break;
          case 19:
            stepRecover();
            break;
          default:
            break;
        }

        // Advance the animation unless an attack landed
        if (isAnimationEnd() && !this.attackHit) {
          this.frameState[1] += getFrameCount();
        }
      }
    }
    return false;
  }
  
  /**
   * Update for typeIds 18 and 22, identical to updateBehaviour except in states 4 to 6, where a
   * kind 1 shot can follow stepInRange.
   */
  private boolean updateBehaviourFast() {
	    if (tickStatus()) {
	      if (this.vitals[37] == 0) {
	        moveAlongPath();
	      } else if (!checkHit()) {
	        this.elapsed++ ;
	        chooseAction();
	        updateFacing();

	        if (isAnimationEnd()) {
	          syncNextAction();
	        }

	        switch (this.attrs[3]) {
	          case 12:
	            onHit();
	            break;
	          case 0:
	            stepIdle();
	            break;
	          case 1:
	            stepAttackReady();
	            break;
	          case 2:
	            onMove();
	            break;
	          case 26:
	            if (isFrameStart())
	              setState((short) 1);
	            break;
	          case 3:
	            stepApproach(); 
	            break;
	          case 4:
	          case 5:
	          case 6:
	            stepInRange();
	            // The state is checked again after stepInRange, which can change it, so only an
	            // enemy still in state 6 with frameState at 3 and 0 fires.
	            if (this.frameState[0] == 3 && this.frameState[1] == 0) {
					if (this.attrs[3] == 6) {
						spawnBullet(1);
					}
				}
	            break;
	          case 7:
	            stepHold();
	            break;
	          case 8:
	            stepBlock();
	            break;
	          case 9:
	            stepShoot();
	            break;
	          case 10:
	            stepIdleTimeout();
	            break;
	          case 11:
	            stepMelee();
	            break;
	          case 13:
	            stepGuard();
	            break;
	          case 14:
	            stepRetreat();
	            break;
	          case 15:
	            stepSummon();
	            break;
	          case 16:
	            stepSpecial();
	            break;
	          case 17:
	          case 18:
	            stepStun();
	            break;
	          case 20:
	            stepRetreatAttack();
	            break;
	          case 21:
	            stepWait();
	            break;
	          case 23:
	            stepFire();
	            break;
	          case 22:
	            stepTimeout();
	            break;
	          case 100:
	            moveToTarget();
	            break;
	          case 24:
	            stepPursue();
	            break;
	          case 19:
	            stepRecover();
	            break;
	          default:
	            break;
	        }

	        // Advance the animation unless an attack landed
	        if (isAnimationEnd() && !this.attackHit) {
	          this.frameState[1] += getFrameCount();
	        }
	      }
	    }
	    return false;
	  }
  
  /**
   * This always returns true, so the update branch in the callers always runs. The buff deals its
   * damage on ticks where the timer is a multiple of CGame.tickDelay.
   */
  private boolean tickStatus() {
		// For example, with tickDelay 5 the buff deals tickDamage when timer reaches 25, 20, and
		// so on down to 0. The tick that reaches 0 both ends the buff and deals a last hit.
		if (this.buffActive) {
			this.timer--;
			if (this.timer <= 0) {
				this.buffActive = false;
			}
			if (this.timer % CGame.tickDelay == 0) {
				heal(-this.tickDamage);
			}
		}
		// Burn lasts exactly as long as the animation that canInteract restarted with setup.
		if (this.burnActive) {
			this.burnIdle = (this.burnEffect == null || this.burnEffect
					.isIdle());
			if (this.burnIdle) {
				this.burnActive = false;
			}
		}
		// Freeze counts only while not leaping, so the timer pauses in the air. With both buff and
		// freeze active the shared timer drops by 2 per tick.
		if (this.freezeActive && this.leapTargetY == -1) {
			addFlag(4096);
			this.timer--;
			if (this.timer <= 0) {
				clearFlag(4096);
				this.freezeActive = false;
			}
		}
		// Physics runs on even leapTick values: accel is raised to at least 2, y moves by velY,
		// and velY grows by accel. For example, velY -6 and accel 2 from y 100 give 94, 90, 88,
		// 88, 90, 94, and then 100 ends the leap, snapping to leapTargetY. A positive starting
		// velY lands on the first tick.
		if (isLeaping || this.leapTargetY != -1) {
			if (this.leapTick % 2 == 0) {
				this.accel = (this.accel <= 0) ? 2 : this.accel;
				this.attrs[9] += this.velY;
				this.velY += this.accel;
			}
			if (this.attrs[9] >= this.leapTargetY) {
				this.attrs[9] = this.leapTargetY;
				this.leapTargetY = -1;
				this.isLeaping = false;
			}
			this.leapTick++;
		}
		// While airborne, any state other than 11 to 16 and 21 is forced back to state 1.
		if (this.isLeaping && this.attrs[3] != 12 && this.attrs[3] != 13
				&& this.attrs[3] != 14 && this.attrs[3] != 15
				&& this.attrs[3] != 16 && this.attrs[3] != 21
				&& this.attrs[3] != 11) {
			setState((short) 1);
		}
		// Both per-tick flags are cleared before the state handlers run, so attackHit only holds
		// back frame advance in the tick it was set.
		this.skipNextHit = false;
		this.attackHit = false;
		return true;
	}
  
  /**
   * Death handler for state 12. The first call only sets primed. After that, once isFrameStart
   * holds and bodySprite is idle, it settles the kill. Tallies drop, clamped at 0, and singleEnemy
   * is set once one or none remain. A drop and chasers may spawn, the player gets
   * addDamagePending, flag 8192 marks the enemy dead, and flags 16 and 8 are cleared. Every call
   * also moves the body.
   */
  @Override
  public final void onHit() {
	    if (!primed) {
	      primed = true;
	    } else if (isFrameStart() && this.bodySprite.isIdle()) {
	      StatTracker.enemyTally--;
	      if (hasFlag(512))
	        StatTracker.flaggedTally--;
	      if (StatTracker.enemyTally <= 0)
	        StatTracker.enemyTally = 0;
	      if (StatTracker.flaggedTally <= 0)
	        StatTracker.flaggedTally = 0;
	      if (StatTracker.enemyTally <= 1)
	        StatTracker.singleEnemy = true;

	      short dropBonus = game.CGame.player.vitals[32];

	      // The drop chance is the player's vitals[32] plus vitals[40] percent, e.g. 10 + 15 = 25,
	      // and a negative vitals[39] disables drops. A leaping enemy drops at its landing y. A
	      // spot whose grid layer 2 cell is 1 is replaced by the player's position.
	      if (this.vitals[39] >= 0 && GameUtils.chance100(dropBonus + this.vitals[40])) {

	        Actor slot = game.CGame.getActor(game.CGame.dropTemplate);
	        if (slot instanceof Missile) {
	          Missile missile = (Missile) game.CGame.spawnActor( (Actor) slot, false);
	          if (missile != null) {
	            short x = this.attrs[8];
	            short y = this.attrs[9];
	            if (leapTargetY != -1)
	              y = leapTargetY;
	            if (game.CGame.grid.getCell((byte) 2, x, y) == 1) {
	              x = game.CGame.player.attrs[8];
	              y = game.CGame.player.attrs[9];
	            }
	            missile.setPosition(x, y);
	            missile.attrs[7] = GameDataLoader.thirdSkillStats[0][0];
	            missile.vitals[14] = 0;
	            missile.vitals[15] = 0;
	            EntityList.missiles.addElement(missile);
	          }
	        }
	      }

	      // A single vitals[42] percent roll spawns vitals[41] chasers, never on special stages.
	      // Each starts 3 pixels below the landing y when leaping and counts down from 10.
	      if (this.vitals[41] >= 0 && GameUtils.chance100(this.vitals[42])
	          && !game.CGame.stage.isSpecial()) {
	        short chaserCount = this.vitals[41];
	        for (int i = 0; i < chaserCount; i++) {
	          Actor slot = game.CGame.getActor(game.CGame.chaserTemplate);
	          if (slot instanceof ChaserSprite) {
	            ChaserSprite chaser = (ChaserSprite) game.CGame.spawnActor( (Actor) slot,
	                false);
	            if (chaser != null) {
	              if (this.leapTargetY != -1) {
	                chaser.setPosition(this.attrs[8],
	                                 (short) (this.leapTargetY + 3));
	              } else {
	                chaser.setPosition(this.attrs[8], this.attrs[9]);
	              }
	              chaser.setCountdown(10);
	              EntityList.missiles.addElement(chaser);
	            }
	          }
	        }

	      }

	      // For example, a random value of 15 adds 35, or 50 in the doubled form.
	      if (GiftCounter.counts[4] == 1)
	        game.CGame.player.addDamagePending(GameUtils.randomInt(40) * 2 + 20);
	      else
	        game.CGame.player.addDamagePending(GameUtils.randomInt(40) + 20);
	      addFlag(8192);
	      clearFlag(16);
	      clearFlag(8);
	      this.timer = 0;

	      // On stages with vitals[17] or vitals[18] set, each kill moves stageStart 10000 later,
	      // but never past elapsedMs.
	      game.CGame.stage.killCount++;
	      WaveStage stage = game.CGame.stage;
	      if (stage.vitals[17] > 0 || stage.vitals[18] > 0) {
	        stage.stageStart += 10000L;
	        if (stage.stageStart > stage.elapsedMs) {
	          stage.stageStart = stage.elapsedMs;
	        }
	      }
	    }
	    move(this.attrs[15], this.vitals[1], this.vitals[1]);
	  }
  /**
   * Patrol step, run while vitals[37] is 0. vitals[35] selects the current row, whose cell id
   * picks an offset list of x,y pairs in FlyerLoader.cellTable. Each call adds the pair at the
   * row's step, where step 2 reads entries 4 and 5, and clamps the result to half a tile inside
   * the grid. The end of the list counts one repeat and restarts at step 1 until the row's repeat
   * count is met; then the next row starts with its own frame.
   */
  private void moveAlongPath() {
		if (this.vitals[37] != 1) {
			short[][] cells = FlyerLoader.cellTable;
			short cellId = this.patrolPath[this.vitals[35]][0];
			short cellPos = this.patrolPath[this.vitals[35]][3];
			short cellIdx = (short) (cellPos << 1);
			int x = this.attrs[8] + cells[cellId][cellIdx];
			int y = this.attrs[9] + cells[cellId][cellIdx + 1];
			if (x <= 0) {
				x = game.CGame.grid.getTileWidth() >> 1;
			} else if (x >= game.CGame.grid.getWidth()) {
				x = game.CGame.grid.getWidth()
						- (game.CGame.grid.getTileWidth() >> 1);
			}
			if (y <= 0) {
				y = game.CGame.grid.getTileHeight() >> 1;
			} else if (y >= game.CGame.grid.getHeight()) {
				y = game.CGame.grid.getHeight()
						- (game.CGame.grid.getTileHeight() >> 1);
			}
			setPosition((short) x, (short) y);
			this.patrolPath[this.vitals[35]][3]++;
			if (this.patrolPath[this.vitals[35]][3] >= (cells[this.patrolPath[this.vitals[35]][0]].length / 2)) {
				this.patrolPath[this.vitals[35]][2]++;
				if (this.patrolPath[this.vitals[35]][2] < this.patrolPath[this.vitals[35]][1]) {
					this.patrolPath[this.vitals[35]][3] = 1;
				} else {
					this.vitals[35]++;
					if (this.vitals[35] < this.patrolPath.length) {
						this.patrolPath[this.vitals[35]][2] = 0;
						setFrame(this.patrolPath[this.vitals[35]][4]);
					} else if (this.vitals[36] == -1) {
						this.vitals[35] = 0;
						for (int a = 0; a < this.patrolPath.length; a++) {
							for (int b = 0; b < this.patrolPath[0].length; b++) {
								this.patrolPath[a][2] = 0;
								this.patrolPath[a][3] = 1;
							}
						}
					} else if (this.vitals[36] > this.patrolLoops + 1) {
						this.vitals[35] = 0;
						for (int a = 0; a < this.patrolPath.length; a++) {
							for (int b = 0; b < this.patrolPath[0].length; b++) {
								this.patrolPath[a][2] = 0;
								this.patrolPath[a][3] = 1;
							}
						}
						this.patrolLoops++;
					} else {
						this.vitals[37] = 1;
						setState(this.vitals[38]);
					}
				}
			}
		}
	}
  
  /**
   * Picks this tick's action from the distance to the player. The first matching test gives
   * decision 1 to 7. Being outside the view bounds, widened by 10 pixels on each side
   * horizontally, gives 1. Each later test checks the distance against a box from vitals and rolls
   * a percent chance; for example, vitals[16] = 600 and vitals[17] = 200 mean within 300 and 100.
   * A positive repeatCount instead matches the test tied to lastDecision.
   */
  private void chooseAction() {
	    this.action = 0;
	    this.ownX = this.attrs[8];
	    this.ownY = this.attrs[9];
	    this.playerX = game.CGame.player.attrs[8];
	    this.playerY = game.CGame.player.attrs[9];
	    dx = Math.abs(this.ownX - this.playerX);
	    dy = Math.abs(this.ownY - this.playerY);
	    Math.abs(this.dx * this.dx + this.dy * this.dy);
	    short[] playerBox = new short[] {(short) (playerX - 5), (short) (playerY - 20),
	        (short) (playerX + 5), playerY};
	    short[][][] zones = new short[][][] {
	        {new short[] {
	        	(short)(game.CGame.viewBounds[0] - 10),
                game.CGame.viewBounds[1],
                (short) (game.CGame.viewBounds[2] + 10),
                game.CGame.viewBounds[3]}},
	        {playerBox, new short[] {
	        	(short) (this.ownX - this.vitals[18] / 2),
                (short) (this.ownY - this.vitals[19] / 2),
                (short) (this.ownX + this.vitals[18] / 2),
                (short) (this.ownY + this.vitals[19] / 2)}},
	        {playerBox, new short[] {
	        	(short) (this.ownX - this.vitals[16] / 2),
                (short) (this.ownY - this.vitals[17] / 2),
                (short) (this.ownX + this.vitals[16] / 2),
                (short) (this.ownY + this.vitals[17] / 2)}},
	        {playerBox, new short[] {
	        	(short) (this.ownX - this.vitals[20] / 2),
                (short) (this.ownY - this.vitals[21] / 2),
                (short) (this.ownX + this.vitals[20] / 2),
                (short) (this.ownY + this.vitals[21] / 2)}},
	        {playerBox, new short[] { (short) (this.ownX - this.vitals[22] / 2),
                (short) (this.ownY - this.vitals[23] / 2),
                (short) (this.ownX + this.vitals[22] / 2),
                (short) (this.ownY + this.vitals[23] / 2)}},
	        {playerBox, new short[] { (short) (this.ownX - this.vitals[24] / 2),
                (short) (this.ownY - this.vitals[25] / 2),
                (short) (this.ownX + this.vitals[24] / 2),
                (short) (this.ownY + this.vitals[25] / 2)}},
	        {playerBox, new short[] { (short) (this.ownX - this.vitals[26] / 2),
                (short) (this.ownY - this.vitals[27] / 2),
                (short) (this.ownX + this.vitals[26] / 2),
                (short) (this.ownY + this.vitals[27] / 2)}}
	        };
	    if (!GameUtils.isInsideRect(ownX, ownY, zones[0][0])) {
	      this.decision = 1;
	    } else if ( (this.repeatCount > 0 && this.lastDecision == 1) ||
	               (dx <= this.vitals[18] / 2 && dy <= this.vitals[19] / 2 &&
	                GameUtils.chance100(this.vitals[31]) &&
	                this.repeatCount <= 0)) {
	      this.decision = 2;
	    } else if ( (this.repeatCount > 0 && this.lastDecision == 2) ||
	               (dx <= this.vitals[16] / 2 && dy <= this.vitals[17] / 2 &&
	                GameUtils.chance100(this.vitals[28]) &&
	                this.repeatCount <= 0)) {
	      this.decision = 3;
	    } else if ( (this.repeatCount > 0 && this.lastDecision == 5) ||
	               (dx <= this.vitals[20] / 2 && dy <= this.vitals[21] / 2 &&
	                GameUtils.chance100(this.vitals[32]) &&
	                this.repeatCount <= 0)) {
	      this.decision = 4;
	    } else if ( (this.repeatCount > 0 && this.lastDecision == 4) ||
	               (dx <= this.vitals[22] / 2 && dy <= this.vitals[23] / 2 &&
	                GameUtils.chance100(this.vitals[29]) &&
	                this.repeatCount <= 0)) {
	      this.decision = 5;
	    } else if ( (this.repeatCount > 0 && this.lastDecision == 3) ||
	               (dx <= this.vitals[24] / 2 && dy <= this.vitals[25] / 2 &&
	                GameUtils.chance100(this.vitals[30]) &&
	                this.repeatCount <= 0)) {
	      this.decision = 6;
	    } else if ( (this.repeatCount > 0 && this.lastDecision == 6) ||
	               (dx <= this.vitals[26] / 2 && dy <= this.vitals[27] / 2 &&
	                GameUtils.chance100(this.vitals[33]) &&
	                this.repeatCount <= 0)) {
	      this.decision = 7;
	    } else
	      this.decision = 0;

	    // Each branch sets lastDecision, and either starts a new repeatCount run when the previous
	    // run ended or belonged to another lastDecision, or counts the current run down. Action 18
	    // requests an attack with a random variant; directionForState turns targetDir into a walk.
	    switch (this.decision) {
	      // With no test matched, beyond 40 horizontally or 4 vertically the enemy idles in a
	      // 3-tick run under lastDecision 7, which no test continues. Closer, lastDecision 1 with
	      // a 16-tick run lets decision 2 repeat.
	      case 0:
	        if (dx > 40 || dy > 4) {
	          if (this.repeatCount <= 0 || this.lastDecision != 7) {
	            this.repeatCount = 3;
	          } else {
	            if (this.repeatCount > 0)
	              this.repeatCount--;
	          }
	          this.lastDecision = 7;
	          this.action = 0;
	        } else {
	          if (this.repeatCount <= 0 || this.lastDecision != 1) {
	            this.repeatCount = 16;
	          } else {
	            if (this.repeatCount > 0)
	              this.repeatCount--;
	          }
	          this.lastDecision = 1;
	        }
	        break;

	      // Off screen, the enemy heads for the player with the alternate walk 80 percent of the
	      // time, the plain walk in 80 percent of the rest, and an attack request otherwise.
	      case 1:
	        if (this.repeatCount <= 0 || this.lastDecision != 2) {
	          this.repeatCount = 16;
	        } else {
	          if (this.repeatCount > 0)
	            this.repeatCount--;
	        }
	        this.lastDecision = 2;
	        this.targetDir = directionTo(playerX, playerY, 8);
	        if (GameUtils.chance(80, 100)) {
	          if (game.CGame.grid.isBlocked(this.ownX + 16, this.ownY) ||
	              game.CGame.grid.isBlocked(this.ownX - 16, this.ownY)) {
	            this.action = 2;
	          }
	          this.action = directionForState(this.targetDir, true);
	        } else {
	          if (GameUtils.chance(80, 100)) {
	            this.action = directionForState(this.targetDir, false);
	          } else {
	            this.action = 18;
	          }
	        }
	        break;

	      // Within 60 and 4, a 20 percent roll starts a 2-tick attack run. Otherwise the enemy
	      // walks directly away from the player, using the reverse of directionTo, in a 16-tick
	      // run.
	      case 2:
	        if (dx <= 60 && dy <= 4 && GameUtils.chance100(20)) {
	          if (this.repeatCount <= 0 || this.lastDecision != 5) {
	            this.repeatCount = 2;
	          } else {
	            if (this.repeatCount > 0)
	              this.repeatCount--;
	          }
	          this.lastDecision = 5;
	          this.action = 18;
	          this.attackVariant = GameUtils.randomInt(3);
	        } else {
	          if (this.repeatCount <= 0 || this.lastDecision != 1) {
	            this.repeatCount = 16;
	          } else {
	            if (this.repeatCount > 0)
	              this.repeatCount--;
	          }
	          this.lastDecision = 1;
	          this.targetDir = reverseDirection((int) directionTo(playerX, playerY, 8));
	          this.action = directionForState(this.targetDir, false);
	        }
	        break;

	      // For example, on screen and far away, the first decision 3 sets repeatCount 10 and
	      // lastDecision 2. On the next ticks this test matches through lastDecision 2, while the
	      // one before it needs lastDecision 1 or repeatCount at 0, so decision 3 repeats with the
	      // count falling 9, 8 and so on. Within 40 and 4 it attacks, otherwise it walks toward
	      // the player.
	      case 3:
	        if (dx <= 40 && dy <= 4) {
	          if (this.repeatCount <= 0 || this.lastDecision != 5) {
	            this.repeatCount = 2;
	          } else {
	            if (this.repeatCount > 0)
	              this.repeatCount--;
	          }
	          this.lastDecision = 5;
	          this.action = 18;
	          this.attackVariant = GameUtils.randomInt(3);
	        } else {
	          if (this.repeatCount <= 0 || this.lastDecision != 2) {
	            this.repeatCount = 10;
	          } else {
	            if (this.repeatCount > 0)
	              this.repeatCount--;
	          }
	          this.lastDecision = 2;
	          this.targetDir = directionTo(playerX, playerY, 8);
	          this.action = directionForState(this.targetDir, false);
	        }
	        break;

	      // Within 40 and 4, a 50 percent roll attacks in a 6-tick run. Otherwise it idles under
	      // lastDecision 1 45 percent of the time, or walks toward the player in a 5-tick run.
	      case 4:
	        if (dx <= 40 && dy <= 4 && GameUtils.chance100(50)) {
	          if (this.repeatCount <= 0 || this.lastDecision != 5) {
	            this.repeatCount = 6;
	          } else {
	            if (this.repeatCount > 0)
	              this.repeatCount--;
	          }
	          this.lastDecision = 5;
	          this.action = 18;
	          this.attackVariant = GameUtils.randomInt(3);
	        } else {
	          if (GameUtils.chance100(45)) {
	            if (this.repeatCount <= 0 || this.lastDecision != 1) {
	              this.repeatCount = 16;
	            } else {
	              if (this.repeatCount > 0)
	                this.repeatCount--;
	            }
	            this.lastDecision = 1;
	          } else {
	            if (this.repeatCount <= 0 || this.lastDecision != 2) {
	              this.repeatCount = 5;
	            } else {
	              if (this.repeatCount > 0)
	                this.repeatCount--;
	            }
	            this.lastDecision = 2;
	            this.targetDir = directionTo(playerX, playerY, 8);
	            this.action = directionForState(this.targetDir, false);
	          }
	        }
	        break;

	      // Decisions 5 and 7 leave action at 0.
	      case 5:
	        break;

	      // Away from the player it uses the alternate walk, but refreshes targetDir only while
	      // repeatCount is above 10. A new 16-tick run therefore aims during its first six ticks
	      // (16 down to 11) and then keeps that heading. A targetDir still at -1 makes
	      // directionForState return action, which is 0 here.
	      case 6:
	        if (dx <= 40 && dy <= 4) {
	          if (this.repeatCount <= 0 || this.lastDecision != 5) {
	            this.repeatCount = 2;
	          } else {
	            if (this.repeatCount > 0)
	              this.repeatCount--;
	          }
	          this.lastDecision = 5;
	          this.action = 18;
	          this.attackVariant = GameUtils.randomInt(3);
	        } else {
	          if (this.repeatCount <= 0 || this.lastDecision != 3) {
	            this.repeatCount = 16;
	          } else {
	            if (this.repeatCount > 0)
	              this.repeatCount--;
	          }
	          this.lastDecision = 3;
	          if (this.repeatCount > 10) {
	            this.targetDir = directionTo(playerX, playerY, 8);
	          }
	          this.action = directionForState(this.targetDir, true);
	        }
	        break;

	      case 7:
	        break;
	    }
	  }
  /**
   * Leaves state 0 for state 1 after more than 40 ticks.
   */
  private void stepIdle() {
	    if (this.elapsed > 40) {
	      setState( (short) 1);
	    }
	  }
  
  /**
   * State 1 turns the action into a new state. For typeId 22, a 5 percent roll jumps straight to
   * state 6. Walks wait until attrs[15] matches the wanted direction, then enter state 2, and
   * alternate walks enter 3. Action 18 picks dash state 11 (20 percent, only when attrs[6] is 16),
   * state 8 (30 percent of the rest) or 4 + attackVariant. Action 17 gives 8, 19 gives 23, and 0
   * stays.
   */
  private void stepAttackReady() {
	    if (!GameUtils.chance100(5) || this.typeId != 22) {
	      switch (this.action) {
	        case 0:
	          if (this.elapsed > 40) {}
	          break;
	        case 1:case 2:case 3:case 4:case 5:case 6:case 7:case 8:
	          if (this.attrs[15] != this.direction) {
	            syncFacing();
	            syncNextAction();
	          } else {
	            setState( (short) 2);
	          }
	          break;
	        case 18:
	          if (GameUtils.chance100(20) && this.attrs[6] == 16) {
	            this.dashCount = 0;
	            setState( (short) 11);
	          } else if (GameUtils.chance100(30)) {
	            setState( (short) 8);
	          } else {
	            setState( (short) (4 + this.attackVariant));
	          }
	          break;
	        case 17:
	          setState( (short) 8);
	          break;
	        case 9:case 10:case 11:case 12:case 13:case 14:case 15:case 16:
	          setState( (short) 3);
	          break;
	        case 19:
	          setState( (short) 23);
	          break;
	      }
	    } else {
	      setState( (short) 6);
	      return;
	    }
	  }
  
  /**
   * State 3, the alternate walk. The typeId 22 roll can jump to state 6, and a reversal or action
   * 0 returns to state 1. Both walk ranges keep moving in attrs[15]. Action 18 gives state 7, 17
   * gives 8 and 19 gives 23. It also strikes at each animation end.
   */
  private void stepApproach() {
	    if (GameUtils.chance100(5) && this.typeId == 22) {
	      setState( (short) 6);
	    } else if (this.isOpposed) {
	      setState( (short) 1);
	    } else {
	      switch (this.action) {
	        case 0:
	          setState( (short) 1);
	          break;

	        case 1:case 2:case 3:case 4:case 5:case 6:case 7:case 8:
	          if (this.attrs[15] != this.direction) {
	            syncFacing();
	            syncNextAction();
	          }
	          move(this.attrs[15], this.vitals[1], this.vitals[1]);
	          break;

	        case 9:case 10:case 11:case 12:case 13:case 14:case 15:case 16:
	          if (this.attrs[15] != this.direction) {
	            syncFacing();
	            syncNextAction();
	          }
	          move(this.attrs[15], this.vitals[1], this.vitals[1]);
	          break;

	        case 18:
	          setState( (short) 7);
	          break;

	        case 17:
	          setState( (short) 8);
	          break;

	        case 19:
	          setState( (short) 23);
	          break;
	      }
	      if (isAnimationEnd()) {
	        attackTargets();
	      }
	    }
	  }
  
  /**
   * Shared by attack states 4 to 6. Direction comes from attrs[16]; the enemy moves and strikes at
   * animation end. At the next restart it switches to state 2, 3 or 1 by action, while 17 and 19
   * switch at once.
   */
  private void stepInRange() {
	    this.direction = isOneShort(this.attrs[16]);
	    syncNextAction();

	    move(this.attrs[15], this.vitals[1], this.vitals[1]);

	    if (isAnimationEnd()) {
	      attackTargets();
	    }

	    switch (this.action) {
	      case 1:case 2:case 3:case 4:case 5:case 6:case 7:case 8:
	        if (isFrameStart()) {
	          setState( (short) 2);
	        }
	        if (this.attrs[15] != this.direction) {
	          syncFacing();
	          syncNextAction();
	        }
	        break;
	      case 9:case 10:case 11:case 12:case 13:case 14:case 15:case 16:
	        if (isFrameStart()) {
	          setState( (short) 3);
	        }
	        if (this.attrs[15] != this.direction) {
	          syncFacing();
	          syncNextAction();
	        }
	        break;
	      case 18:
	        if (isFrameStart()) {
	          setState( (short) 1);
	        }
	        break;
	      case 17:
	        setState( (short) 8);
	        break;
	      case 0:
	        if (isFrameStart()) {
	          setState( (short) 1);
	        }
	        break;
	      case 19:
	        setState( (short) 23);
	        break;
	    }
	  }
  
  /**
   * State 7 moves, strikes at animation end, and returns to state 1 at the next restart.
   */
  private void stepHold() {
	    if (isFrameStart()) {
	      setState( (short) 1);
	    }
	    move(this.attrs[15], this.vitals[1], this.vitals[1]);
	    if (isAnimationEnd()) {
	      attackTargets();
	    }
	  }
  
  /**
   * State 8 behaves the same way as state 7.
   */
  private void stepBlock() {
	    if (isFrameStart()) {
	      setState( (short) 1);
	    }
	    move(this.attrs[15], this.vitals[1], this.vitals[1]);
	    if (isAnimationEnd()) {
	      attackTargets();
	    }
	  }
  
// ── PUBLIC METHODS ────────────────────────────────────────────────────────
  
  @Override
  public final void initState() {
    // Sets up a freshly placed enemy from its attrs. On special stages the level in attrs[46] is
    // replaced by the player's vitals[0] plus WaveStage.clearCount. Whenever the owner in
    // attrs[20] is a WaveStage, the level is capped at 70.
    Actor actor = game.CGame.getActor(this.attrs[20]);

    if(actor instanceof WaveStage) {
      if ((((WaveStage) actor).isSpecial())) {
        this.attrs[46] = (short) (game.CGame.player.vitals[0] + WaveStage.clearCount);
      }

      if (this.attrs[46] >= 70) {
        this.attrs[46] = 70;
      }
    }


    // Slots not copied below, such as the patrol row index vitals[35], begin at 0 in the new
    // array.
    this.vitals = new short[51];

    this.direction = this.attrs[15];
    this.facing = this.attrs[16];

    this.vitals[45] = this.attrs[46];

    // Box sizes as full width and height, plus percent chances, read by chooseAction. Only the
    // decision 3 box has defaults, 600 by 200, used when the data holds zero or less.
    this.vitals[16] = this.attrs[25];
    this.vitals[17] = this.attrs[26];
    if (this.vitals[16] <= 0) {
      this.vitals[16] = 600;
    }
    if (this.vitals[17] <= 0) {
      this.vitals[17] = 200;
    }

    this.vitals[18] = this.attrs[27];
    this.vitals[19] = this.attrs[28];
    this.vitals[20] = this.attrs[29];
    this.vitals[21] = this.attrs[30];
    this.vitals[22] = this.attrs[31];
    this.vitals[23] = this.attrs[32];
    this.vitals[24] = this.attrs[33];
    this.vitals[25] = this.attrs[34];
    this.vitals[26] = this.attrs[35];
    this.vitals[27] = this.attrs[36];
    this.vitals[28] = this.attrs[37];
    this.vitals[31] = this.attrs[40];
    this.vitals[32] = this.attrs[41];
    this.vitals[29] = this.attrs[38];
    this.vitals[30] = this.attrs[39];
    this.vitals[13] = this.attrs[23];
    this.vitals[33] = this.attrs[42];

    this.vitals[34] = this.attrs[43];
    this.vitals[38] = this.attrs[44];

    this.vitals[39] = this.attrs[47];
    this.vitals[40] = this.attrs[48];
    this.vitals[41] = this.attrs[49];
    this.vitals[42] = this.attrs[50];
    this.vitals[43] = this.attrs[51];
    this.vitals[47] = this.attrs[52];
    this.vitals[44] = this.attrs[45];
    this.vitals[45] = this.attrs[46];
    this.vitals[46] = this.attrs[55];
    this.vitals[48] = this.attrs[56];
    this.vitals[49] = this.attrs[53];
    // For example, attrs[54] of 3 gives 2, which canInteract matches against the partner.
    this.vitals[50] = (short) (this.attrs[54] - 1);

    this.typeId = game.CGame.actorTypes[this.attrs[0]];
    this.repeatCount = 0;
    this.lastDecision = 0;
    // These statics are shared by all enemies, so setting up any enemy clears them for every
    // enemy.
    lastTargetId = -1;
    this.skipNextHit = false;
    shotLimitReached = false;
    lastEnemy = null;
    this.wasHit = false;
    this.leapTargetY = -1;
    this.isLeaping = false;

    short level = this.vitals[45];
    int levelSq = level * level;
    int levelCube = levelSq * level;

    // each stat is a cubic polynomial of the level
    for (int i = 0; i < 12; i++) {
      short cubic = GameDataLoader.frameRects[this.vitals[44]][i][0];
      short quadratic = GameDataLoader.frameRects[this.vitals[44]][i][1];
      short linear = GameDataLoader.frameRects[this.vitals[44]][i][2];
      short constant = GameDataLoader.frameRects[this.vitals[44]][i][3];
      // Each term is divided by 100 on its own, so fractions drop per term. For example, level 10
      // with coefficients 1, 20, 300 and 5000 gives 10 + 20 + 30 + 50 = 110.
      int stat = cubic * levelCube / 100 + quadratic * levelSq / 100
          + linear * level / 100 + constant / 100;

      if (i == 1) {
        this.maxHp = stat;
      }
      this.computedStats[i] = (short) stat;
    }

    // Stat 1 gives hit points, stat 4 the attack dealt by attackTargets, and stat 5 the defense
    // subtracted in canInteract. Stat 7 gives a speed in vitals[1], which setState later replaces
    // with getRange().
    this.vitals[2] = this.vitals[3] = this.computedStats[1];
    this.hp = this.maxHp;

    this.vitals[4] = this.vitals[5] = this.computedStats[3];
    this.vitals[6] = this.computedStats[4];
    this.vitals[7] = this.computedStats[5];
    this.vitals[8] = this.computedStats[6];
    this.vitals[1] = this.computedStats[7];
    this.vitals[9] = this.computedStats[11];

    this.bodySprite = new ImageEffect(game.CGame.effectSprites, (short) 36, 0, 0, 0, 0, false, 0, 100);

    if (this.vitals[49] == 1) {
      this.shadowSprite = new ImageEffect(game.CGame.effectSprites, (short) 36, 0, 0, 0, 0, false, -1, 100);
    }

    // With a patrol id in attrs[21], rows are copied from FlyerLoader.spriteTable with repeats
    // done at 0 and step at 1, and the first row's frame is shown. vitals[37] = 0 then keeps the
    // enemy on its path. Without a patrol id, it starts directly in the state from vitals[38].
    if (this.attrs[21] != -1) { // load patrol data
      int rowSize = FlyerLoader.spriteTable[attrs[21]].length;
      int colSize = 5;

      patrolPath = new short[rowSize][colSize];
      for (int i = 0; i < patrolPath.length; i++) {
        for (int j = 0; j < patrolPath[0].length; j++) {
          patrolPath[i][0] = FlyerLoader.spriteTable[ (int) attrs[21]][i][0];
          patrolPath[i][1] = FlyerLoader.spriteTable[ (int) attrs[21]][i][1];
          patrolPath[i][2] = 0;
          patrolPath[i][3] = 1;
          patrolPath[i][4] = FlyerLoader.spriteTable[ (int) attrs[21]][i][2];
        }
      }

      this.setFrame(this.patrolPath[0][4]);
      this.vitals[37] = 0;
    } else {
      this.vitals[37] = 1;
      this.setState(this.vitals[38]);
    }
  }

  @Override
  public final byte[][] getFrameData()
  {
    return null;
  }

  // ── PAINT & STATE ─────────────────────────────────────────────────────────
  @Override
  public final void paint(Graphics g, int camX, int camY) {
    // Draws nothing unless an animation is loaded. Frames are mirrored when attrs[16] is 0;
    // drawFrameCells with layer 1 is used while attacking or in the forced case, and
    // drawFrameSprites otherwise.
    TileMap sprite = getAnimation();
    if (sprite != null) {
      boolean attacking_copy;
      // With one enemy left in mode 0, animation 11 is drawn cell by cell and pendingFlag is set.
      if (this.attrs[7] == 11 && StatTracker.singleEnemy && StatTracker.target == 0) {
        StatTracker.pendingFlag = true;
        attacking_copy = true;
      } else {
        attacking_copy = this.attacking;
      }

      if (attacking_copy) {
        sprite.drawFrameCells(g, this.attrs[7], this.frameState[0], camX, camY, this.attrs[16] == 0, (byte) 1);
      } else {
        sprite.drawFrameSprites(g, this.attrs[7], this.frameState[0], camX, camY, this.attrs[16] == 0);
      }

      // Draw HP bar if not dead
      if (!this.hasFlag(8192)
          && (this.attrs[3] == 15 || this.attrs[3] == 16 || this.attrs[3] == 13 ||
              this.attrs[3] == 14 || this.attrs[3] == 17 || this.attrs[3] == 18)) {
        drawHealthBar(g, this.hp, this.maxHp);
        drawOverlay(g, camX, camY - 50);
      }

      // Status effect indicators (buff/burn/freeze)
      if (this.buffActive) {
        this.buffEffect.draw(g, (this.attrs[8] - game.CGame.cameraX),
                             (this.attrs[9] - game.CGame.cameraY - 40), 100);
      }
      if (this.burnActive) {
        this.burnEffect.draw(g, (this.attrs[8] - game.CGame.cameraX),
                             (this.attrs[9] - game.CGame.cameraY), 100);
      }
      if (this.freezeActive) {
        this.freezeEffect.draw(g, (this.attrs[8] - game.CGame.cameraX),
                               (this.attrs[9] - game.CGame.cameraY), 100);
      }

      // Draw death sprite
      if (this.vitals[2] <= 0) {
        this.bodySprite.draw(g, (this.attrs[8] - game.CGame.cameraX),
                             (this.attrs[9] - game.CGame.cameraY), 100);
      }

      // Draw shadow
      if (this.vitals[49] == 1) {
        this.shadowSprite.draw(g, (this.attrs[8] - game.CGame.cameraX),
                               (this.attrs[9] - game.CGame.cameraY), 100);
      }
    }
  }

  @Override
  public final void setState(short newState) {
    // Every state change passes through here. Entering a hit state 13 to 18 can be redirected: a
    // typeId 22 enemy dodges 15 percent of the time, firing a kind 0 shot, ignoring the next hit
    // and going to state 1.
    this.attacking = false;

    // State redirection logic
    if ( (newState == 15 || newState == 16 || newState == 13 ||
          newState == 14 || newState == 17 || newState == 18)) {
      if (this.typeId == 22 && GameUtils.chance100(15)) {
        this.skipNextHit = true;
        spawnBullet(0);
        newState = 1;
      }
      // If flag 16 is missing, a hit state other than 14 or 15 that arrives in state 14, 16, 17 or
      // 24 becomes 16. For example, a dodge in state 14 whose shot spawned has just cleared flag
      // 16, so its state 1 turns into 16.
      if (!this.hasFlag(16) && newState != 15 && newState != 14 &&
          (this.attrs[3] == 14 || this.attrs[3] == 16 || this.attrs[3] == 17 ||
           this.attrs[3] == 24)) {
        newState = 16;
      }
    }

    // Save last state & set new one
    this.lastStateCode = this.attrs[3];
    this.attrs[3] = newState;
    this.elapsed = 0;

    syncFacing();
    syncNextAction();

    // attackVariant is cleared on leaving state 1; a caller that passed 4 + attackVariant has
    // already used it.
    switch (this.lastStateCode) {
      case 1:
        this.attackVariant = 0;
        break;
    }

    // Additional state logic
    switch (this.attrs[3]) {
      // Entering state 10 ends any patrol.
      case 10:
        this.vitals[37] = 1;
        break;
    }

    // onStateChanged sets the new frame before vitals[1], accel and velY are read from it; accel
    // and velY then seed a later leap.
    onStateChanged();
    this.vitals[1] = (short) getRange();
    this.accel = (short) getFrameTicks();
    this.velY = (short) getFrameSpan();
  }
  
  /**
   * Reports whether this enemy can be hit. It must be alive or have no vitals, have flags 16 and 8
   * set, lack 8192, and not be in state 12, 19 or 9. With a tile map in attrs[6], the current
   * frame must also have a rect in palette layer 1 that is not all zeros.
   */
  @Override
  public final boolean canAct() {
	    boolean bool;
	    if ( (this.vitals == null || this.hp >= 0) &&
	        this.hasFlag(16) && this.hasFlag(8) && !this.hasFlag(8192) &&
	        this.attrs[3] != 12 && this.attrs[3] != 19 &&
	        this.attrs[3] != 9) {
	      if (this.attrs[6] != -1) {
	        short[] rect = game.CGame.tileMaps[this.attrs[6]].
	            getPalette((byte) 1, this.attrs[7], this.frameState[0]);
	        if (! (rect[0] == 0 && rect[1] == 0 &&
	               rect[2] == 0 && rect[3] == 0)) {
	          bool = true;
	        } else {
	          bool = false;
	        }
	      } else {
	        bool = true;
	      }
	    } else {
	      bool = false;
	    }
	    return bool;
	  }
  
  /**
   * Applies a hit worth damage from source and returns whether it counted. A pending skipNextHit
   * swallows it. Otherwise, a frame with a nonzero span starts a leap that lands back at the
   * current y. Dead or dying enemies (8192 or 16384) go to state 12 instead of taking damage, and
   * any hit ends a patrol.
   */
  @Override
  public final boolean canInteract(Actor source, int damage) {
    boolean result;
    if (this.skipNextHit) {
      this.skipNextHit = false;
      result = false;
    } else {
      this.velY = (short) getFrameSpan();
      this.accel = (short) getFrameTicks();
      if (!this.isLeaping && this.velY != 0 && this.leapTargetY == -1) {
        this.isLeaping = true;
        this.leapTick = 0;
        this.leapTargetY = this.attrs[9];
      }

      if (!this.hasFlag(8192) && !this.hasFlag(16384)) {
        if (this.vitals[37] == 0) {
          this.vitals[37] = 1;
        }

        // Defense in vitals[7] is subtracted, and so is the partner's vitals[0] when findIndex of
        // the partner's vitals[17] and vitals[50] is 0. For example, 30 damage against defense 8
        // gives 22. A result at or below 0 still costs 1 hp through heal(-1).
        int netDamage = damage - this.vitals[7];
        if ((game.CGame.player.partner) != null) {
          if (GameUtils.findIndex(game.CGame.player.partner.vitals[17], this.vitals[50]) ==
              0) {
            netDamage -= game.CGame.player.partner.vitals[0];
          }
        }

        Achievements.applyProgress((byte) 3, netDamage);
        if (netDamage <= 0) {
          heal( -1);
        } else {
          // Hero 4 in rage finishes weak enemies. The threshold percent is ((cell - 1) << 1) + 5,
          // because minus binds tighter than shift. For example, cell 3 gives 9 percent; with
          // maxHp 500, any hp below 45 takes maxHp - hp + 2 damage, and heal clamps hp to 0.
          if (SaveStream.rageActive && game.CGame.heroIndex == 4) {
            if (this.hp < this.maxHp * ( (game.CGame.player.skillBoard.getCell(game.CGame.heroIndex, 2) - 1 <<
                                 1) + 5) / 100) {
              netDamage = this.maxHp - this.hp + 2;
            }
          }

          this.vitals[2] -= netDamage;
          heal( -netDamage);
        }

        short effectType;
        short effectChance;
        // The status effect chance and type come from different places. For SaveStream sources
        // they come from the player's equipped item, whose id is in vitals[22], via
        // secondSkillStats columns 5 and 6. For EntityList sources they come from the source's
        // vitals[34] and [33]. Any other source gives none.
        if (source instanceof SaveStream) {
          if (game.CGame.player.vitals[22] != -1) {
            Item item = (Item) game.CGame.player.ownedItems.
              get(String.valueOf(game.CGame.player.vitals[22]));
            effectChance = GameDataLoader.secondSkillStats[item.getId()][5];
            effectType = GameDataLoader.secondSkillStats[item.getId()][6];
          } else {
            effectType = -1;
            effectChance = 0;
          }
        } else if (source instanceof EntityList) {
          effectChance = source.vitals[34];
          effectType = source.vitals[33];
        } else {
          effectType = -1;
          effectChance = 0;
        }

        // A known type sets timer and tickDamage even when the roll below fails, replacing any
        // running timer. The timer is stageBounds[type][3] * 1000 / tickDelay; for example, 3 with
        // tickDelay 100 gives 30 ticks.
        if (effectType != -1) {
          this.timer = (short) (GameDataLoader.stageBounds[effectType][3] * 1000 / game.CGame.tickDelay);
          this.tickDamage = GameDataLoader.stageBounds[effectType][1];
        }

        if (effectChance != 0 && GameUtils.chance100(effectChance)) {
          switch (effectType) {
            case 0:
              this.buffActive = true;
              this.buffEffect.setup(game.CGame.effectSprites, (short) 36, 0, 0, false,
                                    -1);
              break;

            // Type 1 heals the player, and the partner if present, by a percent of the raw damage.
            // For SaveStream sources the percent is tickDamage, so 10 percent of 50 is 5; for
            // EntityList sources it is the partner's vitals[36].
            case 1:
              int drain = 0;
              if (source instanceof SaveStream) {
                drain = this.tickDamage * damage / 100;
              } else if (source instanceof EntityList) {
                drain = game.CGame.player.partner.vitals[36] * damage / 100;
              }

              game.CGame.player.heal(drain);
              if (game.CGame.player.partner != null)
                game.CGame.player.partner.heal(drain);
              this.burnActive = true;
              this.burnEffect.setup(game.CGame.effectSprites, (short) 36, 0, 0, false,
                                    -1);
              break;

            case 2:
              this.freezeActive = true;
              this.freezeEffect.setup(game.CGame.effectSprites, (short) 36, 0, 0, false, -1);
              break;
          }
        }
        game.CGame.player.hitLanded = true;
        result = true;
      } else {
        setState((short) 12);
        result = false;
      }
    }

    return result;
  }

  /**
   * Runs one update only while the game is running. TypeIds 17 and 19 use updateBehaviour, 18 and
   * 22 use updateBehaviourFast, and any other typeId does nothing. It returns false in every case.
   */
  @Override
  public final boolean think() {
    boolean result = false;

    if (game.CGame.isRunning()) {
      switch (this.typeId) {
        default:
          break;

        case 17:
          result = this.updateBehaviour();
          break;

        case 19:
          result = this.updateBehaviour();
          break;

        case 18:
          result = this.updateBehaviourFast();
          break;

        case 22:
          result = this.updateBehaviourFast();
          break;
      }
    }

    return result;
  }

  /**
   * Sets the animation frame for the state in attrs[3]: frame 1 for state 100, stateTable for
   * states 0 to 26, and no change for any other code.
   */
  @Override
  public final void onStateChanged() {
    if (this.attrs[3] == 100) {
      super.setFrame((short) 1);
    } else if (this.attrs[3] < stateTable.length) {
      if(stateTable[ (int) this.attrs[3]][0] == 8){
        this.attrs[3] = this.attrs[3];
      }
      super.setFrame(stateTable[ (int) this.attrs[3]][0]);
    }
  }

  // ── COMBAT HELPERS ────────────────────────────────────────────────────────
  @Override
  public final boolean isInLane(Actor target) {
    // For example, a target 20 pixels above or below is out of lane, while 19 is still in.
    boolean inRange = true;
    // Vertical tolerance is 19 pixels. A leaping Enemy is compared by its leapTargetY, anything
    // else by its y.
    if (target instanceof Enemy && ((Enemy) target).leapTargetY != -1) {
      if (Math.abs(((Enemy) target).leapTargetY - attrs[9]) > 19)
        inRange = false;
    } else {
      if (Math.abs(target.attrs[9] - attrs[9]) > 19)
        inRange = false;
    }
    return inRange;
  }
  
  /**
   * State 2, the plain walk. A reversal or action 0 returns to state 1, and walk actions keep
   * moving in attrs[15]. An alternate walk switches to state 3. Attack requests pick states the
   * same way stepAttackReady does.
   */
  @Override
  public final void onMove() {
	    if (this.isOpposed) {
	      setState( (short) 1);
	    } else {
	      switch (this.action) {
	        case 0:
	          setState( (short) 1);
	          break;

	        case 1:case 2:case 3:case 4:case 5:case 6:case 7:case 8:
	          if (this.attrs[15] != this.direction) {
	            syncFacing();
	            syncNextAction();
	          }
	          move(this.attrs[15], this.vitals[1], this.vitals[1]);
	          break;

	        case 9:case 10:case 11:case 12:case 13:case 14:case 15:case 16:
	          setState( (short) 3);
	          break;

	        case 17:
	          setState( (short) 8);
	          break;

	        case 18:
	          if (GameUtils.chance100(20) && this.attrs[6] == 16) {
	            this.dashCount = 0;
	            setState( (short) 11);
	          } else if (GameUtils.chance100(30)) {
	            setState( (short) 8);
	          } else {
	            setState( (short) (4 + this.attackVariant));
	          }
	          break;

	        case 19:
	          setState( (short) 23);
	          break;
	      }
	    }
	  }

  /**
   * Changes hp by amount, clamped to 0 to maxHp, and floats the digits of the absolute amount.
   * Digit d uses frame base + d; for example, -125 shows frames 11, 12 and 15 spaced 15 pixels
   * apart. With large digits they are 22 apart and rise 3 pixels each. All are shifted 20 pixels
   * to one side by facing.
   */
  @Override
  public final void heal(int amount) {
    this.hp += amount;

    if (this.hp < 0) {
      this.hp = 0;
    } else if (this.hp > this.maxHp) {
      this.hp = this.maxHp;
    }

    String s = String.valueOf(Math.abs(amount));
    int base = this.useLargeDigits ? 20 : 10;

    for (int i = 0; i < s.length(); i++) {
      short digitFrame = (short) (base + (s.charAt(i) - 48));
      int x, y;

      if (this.useLargeDigits) {
        x = this.attrs[8] + i * 22 - game.CGame.cameraX
            + ( (this.attrs[16] == 1) ? -20 : 20);
        y = this.attrs[9] - 80 - game.CGame.cameraY - i * 3;

        Effect.addLinkedEffect(game.CGame.effectSprites, digitFrame, x, y, 0, 0, 0, 0,
                               null, (byte) 1);
        // Refreshed for each large digit from priority slot 5, which the crit overlay below fills.
        game.CGame.player.critEffectPlaying = (Effect.priorityEffects[5] != null) &&
            !Effect.priorityEffects[5].isFinished();

        // The critical overlay goes on the last digit only, once per critHit, and only while no
        // earlier one is still showing.
        if (i == s.length() - 1 && SaveStream.critHit &&
            !game.CGame.player.critEffectPlaying) {
          digitFrame = (short) (36 + GameUtils.randomInt(1));

          Effect.addPriorityEffect( (byte) 5, game.CGame.effectSprites, digitFrame, x,
                                   y, (byte) 1);
          Effect.addOwnedEffect( (byte) 6, game.CGame.effectSprites, (short) 38, x + 60,
                                y - 5, null, (byte) 1);
          Effect.addOwnedEffect( (byte) 8, game.CGame.effectSprites, (short) 66, 200,
                                120, null, (byte) 1);
          game.CGame.shakeScreen(2, 400);

          SaveStream.critHit = false;
        }
      } else {
        x = this.attrs[8] + i * 15 - game.CGame.cameraX
            + ( (this.attrs[16] == 1) ? -20 : 20);
        y = this.attrs[9] - 80 - game.CGame.cameraY;

        Effect.addLinkedEffect(game.CGame.effectSprites, digitFrame, x, y, 0, 0, 0, 0,
                               null, (byte) 1);
      }
    }

    // Reaching 0 hp starts death in state 12 with flag 16384, except in state 20, which checks hp
    // itself at its next restart.
    if (this.hp <= 0 && this.attrs[3] != 20) {
      setState( (short) 12);
      addFlag(16384);
    }
  }

  /**
   * State 100 walks toward targetX and targetY one axis at a time, x first. Direction 1 is used
   * while x is below the target and 0 while it is above; on y, 3 is used below and 2 above. A
   * failed move counts a stuck tick, and a next position past the target on the current axis snaps
   * to it.
   */
  @Override
  public final void moveToTarget()
  {
    int dir;

    if (this.attrs[8] < this.targetX) {
      dir = 1;
    } else if (this.attrs[8] > this.targetX) {
      dir = 0;
    } else if (this.attrs[9] < this.targetY) {
      dir = 3;
    } else if (this.attrs[9] > this.targetY) {
      dir = 2;
    } else {
      dir = 1;
    }

    if (dir != this.attrs[15]) {
      this.setNextAction( (short) dir);
      short action = isRightward( (short) dir);
      this.facing = action;
      syncFacing();
    }

    if (!this.move(this.attrs[15], 0, 0)) {
      this.stuckTicks++;
    }

    switch (this.attrs[15]) {
      default:
        break;

      case 0:

        if (this.nextX < this.targetX) {
          this.attrs[8] = this.targetX;
        }
        break;

      case 1:

        if (this.nextX > this.targetX) {
          this.attrs[8] = this.targetX;
        }
        break;

      case 2:

        if (this.nextY < this.targetY) {
          this.attrs[9] = this.targetY;
        }
        break;

      case 3:

        if (this.nextY > this.targetY) {
          this.attrs[9] = this.targetY;
        }
        break;
    }

    // Stops after 4 stuck ticks or on arrival and returns to state 1 facing idleState. An enemy
    // with flag 2048 clears it and lowers spawnCount by one.
    if ( (this.stuckTicks >= 4) ||
        (this.attrs[8] == this.targetX && this.attrs[9] == this.targetY)) {
      setState( (short) 1);
      this.setNextAction(this.idleState);
      short action = this.isRightward(this.idleState);
      this.facing = action;
      this.syncFacing();

      if (this.hasFlag(2048)) {
        this.clearFlag(2048);
        spawnCount--;
      }
    }
  }

  /**
   * Skipped in states 24 and 21, so setState and the handlers do not re-sync the facing held
   * there.
   */
  @Override
  public final void syncFacing() {
	    if (this.attrs[3] != 24 && this.attrs[3] != 21) {
	      super.syncFacing();
	    } else {
	      return;
	    }
	  }
}
