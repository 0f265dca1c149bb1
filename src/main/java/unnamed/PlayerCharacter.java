/*
 * Models the player's fighter. It keeps stats derived from its level (HP, energy, stamina, attack,
 * range and the experience threshold), equipment slots whose slot-0 values index ItemTable and
 * moveTable for bonuses, and two swappable five-step combo animation sets. setCommand stores an
 * action code and starts its animation, and combo steps also spend stamina. update runs once per
 * tick: it advances frames, fires screen effects at chosen animation cells, chains combo steps,
 * returns to the idle command 0 when an animation ends, regenerates stamina and applies level-ups.
 * The constructor seeds defaults and, when a save is being loaded, overwrites them from the flat
 * int array that toSaveArray writes, so both must keep the same 124-slot layout.
 */
package unnamed;

/**
 * The player-controlled character.
 *
 * @see Actor
 */
public final class PlayerCharacter extends Actor
{

    /** Counts update ticks between passive stamina regeneration steps. */
    private int regenTicks = 0;

    /** Whether a pending level-up may be applied at the end of an update. */
    private boolean canLevelUp = true;

    /** First set of combo animation ids, one per combo step. */
    public byte[] primaryKeys = new byte[]
    {
            11, 7, 8, 10, 13
    };

    /** Second set of combo animation ids, one per combo step. */
    public byte[] secondaryKeys = new byte[]
    {
            7, 8, 9, 10, 14
    };

    /** Currently active combo animation set. */
    public byte[] activeKeys = primaryKeys;

    /** Set once the current combo step has chained into the next animation. */
    public boolean chained = false;

    /**
     * Action codes for the four magic slots; indexOfCode maps the defaults 18, 20, 27 and 28 to 2,
     * 4, 8 and 9, and they are saved at slots 109 to 112.
     */
    public byte magicCode1 = 18,

            magicCode2 = 20,

            magicCode3 = 27,

            magicCode4 = 28;

    /** Initial stat values; index 1 seeds the four magic costs. */
    private int[] statDefaults =
            {
                    20, 20, 30, 30, 60, 100, 80, 100, 100, 100
            };

    /**
     * All four costs start at statDefaults[1], which is 20; statDefaults must stay declared above
     * these fields because Java runs field initializers in textual order.
     */
    public int magicCost1 = statDefaults[1],
            magicCost2 = statDefaults[1],
            magicCost3 = statDefaults[1],

            magicCost4 = statDefaults[1];

    /** 24 entries of two values each, saved with the character. */
    private int[][] inventory = new int[24][2];

    /**
     * Slot 0 indexes the ItemTable.equipmentStats row used by getAttack; the constructor sets it
     * to 1 and fills the other 16 slots with -1.
     */
    private int[] item_mcnt = new int[17];

    /**
     * Slot 0 minus baseImageIndex indexes ItemTable.rangeStats in getRange; the default 14 selects
     * entry 2.
     */
    private int[] animIndex = new int[17];

    /**
     * Slot 0 minus moveTableBase picks the moveTable row; the default 25 selects row 3, and any
     * value outside 22 to 34 makes the row lookups throw ArrayIndexOutOfBoundsException.
     */
    private int[] item_want = new int[17];

    /**
     * Within this class these four values are only restored in the constructor and written out by
     * toSaveArray, at slots 104 to 107.
     */
    private int bonusA = 0,

    bonusB = 0,

    bonusC = 0,

    bonusD = 0;

    /** Offset subtracted from item_want[0] to select the row of moveTable. */
    private int moveTableBase = 22;

    /**
     * 13 rows of 14 columns each. Column 0 is added by getAttack, 1 by getRange, 2 by getDefense
     * and 3 by getTurns, while column 12 scales experience in gainExperience.
     */
    private int[][] moveTable =

            // 0:attack 1:range 2:defense 3:attack2 ... 12:experience ratio
            new int[][]

                            {
                                    {0, 10, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 20},

                                    {10, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 20, 0},

                                    {0, 0, 1, 0, 0, 0, 0, 0, 20, 0, 0, 0, 0, 0},

                                    {0, 0, 0, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0},

                                    {20, 10, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0},

                                    {10, 20, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0},

                                    {30, 0, 2, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0},

                                    {50, 0, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},

                                    {0, 50, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},

                                    {0, 30, 2, 1, 0, 0, 0, 0, 0, 0, 5, 0, 0, 0},

                                    {10, 10, 2, 1, 0, 0, 0, 0, 0, 0, 0, 5, 0, 0},

                                    {50, 50, 1, 1, 1, 1, 1, 1, 5, 5, 0, 0, 0, 0},

                                    {20, 20, 2, 2, 1, 1, 1, 1, 0, 0, 10, 10, 0, 0}
                            };

    /** Experience required to reach the next memory level. */
    private int levelThreshold = 20;

    /**
     * Subtracted from animIndex[0] before indexing ItemTable.rangeStats.
     */
    private int baseImageIndex = 12;

    /** Current stamina (0-100). Physical actions consume 10 each. */
    private int stamina = 0,

    /** Current energy points consumed by spendEnergy. */
    energy = 100,

    /** Maximum energy pool. */
    maxEnergy = 100;

    /**
     * Builds the default character first and only then, if the game is loading a save, overwrites
     * the defaults with stored values, so a missing save still leaves a usable character.
     */
    public PlayerCharacter(byte side, GameScreen gameScreen)
    {
        super((byte) -1, gameScreen);

        // Initialise state
        experience = 0;
        // bonusRate is the shared base that getTurns and getDefense add their moveTable column to.
        bonusRate = 1;
        // Derives HP, energy, stamina, range, attack and the threshold from the current level, and
        // queues command 21, whose animation end sets canLevelUp again.
        recalculateStats();

        // Inventory rows 0 and 1 start with two of each of items 35 and 39; all other rows stay
        // zero.
        inventory[0][0] = 35;
        inventory[0][1] = 2;

        inventory[1][0] = 39;
        inventory[1][1] = 2;

        for (int i = 1; i < item_mcnt.length; i++)
        {
            item_mcnt[i] = -1;
            animIndex[i] = -1;
            item_want[i] = -1;
        }
        // Only slot 0 of the three item arrays gets a real value, because the stat getters read
        // only that slot.
        item_mcnt[0] = 1;

        animIndex[0] = 14;
        item_want[0] = 25;

        // Restoring happens after the defaults so that any slot the save does not change keeps its
        // default.
        if (gameScreen.game.isLoadingSave())
        {
            int values[];

            // A null result returns early and keeps every default set above.
            if ((values = screen.loadLevelData()) == null)
                return;

            level = values[0];
            // Recalculating right after reading the level refills HP, energy and stamina to their
            // maximums, since none of these are stored in the save.
            recalculateStats();

            magicCost1 = values[1];
            magicCost2 = values[2];
            magicCost3 = values[3];
            magicCost4 = values[4];

            // Inventory column 0 fills slots 5 to 28 and column 1 fills slots 29 to 52; 12 * 2
            // equals the 24 inventory rows.
            for (int i = 0; i < inventory.length; i++)
            {
                inventory[i][0] = values[i + 5];
                inventory[i][1] = values[i + 5 + 12 * 2];
            }

            // item_mcnt occupies slots 53 to 69, animIndex 70 to 86 and item_want 87 to 103, each
            // block 17 long to match the arrays.
            for (int i = 0; i < item_mcnt.length; i++)
                item_mcnt[i] = values[i + 5 + 12 * 2 * 2];
            for (int i = 0; i < animIndex.length; i++)
                animIndex[i] = values[i + 5 + 12 * 2 * 2 + (7 + 10)];
            for (int i = 0; i < item_want.length; i++)
                item_want[i] = values[i + 5 + 12 * 2 * 2 + (7 + 10) * 2];

            // Offsets past 5 + 48 + 51 = 104: the bonuses occupy 104 to 107, extraStat 108 and the
            // magic codes 109 to 112.
            bonusA = values[5 + 12 * 2 * 2 + (7 + 10) * 3];
            bonusB = values[6 + 12 * 2 * 2 + (7 + 10) * 3];
            bonusC = values[7 + 12 * 2 * 2 + (7 + 10) * 3];
            bonusD = values[8 + 12 * 2 * 2 + (7 + 10) * 3];

            extraStat = values[9 + 12 * 2 * 2 + (7 + 10) * 3];

            // Saved codes are narrowed back to byte, so only values from -128 to 127 survive a
            // round trip.
            magicCode1 = (byte) values[10 + 12 * 2 * 2 + (7 + 10) * 3];
            magicCode2 = (byte) values[11 + 12 * 2 * 2 + (7 + 10) * 3];
            magicCode3 = (byte) values[12 + 12 * 2 * 2 + (7 + 10) * 3];
            magicCode4 = (byte) values[13 + 12 * 2 * 2 + (7 + 10) * 3];

            // The loaded combo ids are copied into the existing arrays rather than replacing them,
            // so activeKeys keeps pointing at one of the two real arrays. Primary keys take slots
            // 113 to 117 and secondary keys 118 to 122.
            for (int i = 0; i < primaryKeys.length; i++)
                primaryKeys[i] = (byte) values[i + (13 + 12 * 2 * 2 + (7 + 10) * 3 + 1)];
            for (int i = 0; i < secondaryKeys.length; i++)
                secondaryKeys[i] = (byte) values[i + (13 + 12 * 2 * 2 + (7 + 10) * 3 + 1 + 5)];

            // Slot 123 holds the combo-set flag: 1 selects primaryKeys, and any other value, 2 as
            // written by toSaveArray, selects secondaryKeys.
            if (values[13 + 12 * 2 * 2 + (7 + 10) * 3 + 1 + 5 * 2] == 1)
                activeKeys = primaryKeys;
            else
                activeKeys = secondaryKeys;
        }
    }

    /**
     * Recalculate stamina, energy, HP, range, attack and the level
     * threshold from the current memory level.
     */
    private void recalculateStats()
    {
        // Each recalculation refills stamina to its cap of 100.
        stamina = 100;

        if (stamina > 100)
            stamina = 100;

        // Energy grows with level: level 0 gives 50, level 1 gives 60 and level 2 gives 80, and
        // the pool starts full.
        maxEnergy = 50 + level * (level + 1) * 5;
        energy = maxEnergy;

        if (energy > maxEnergy)
            energy = maxEnergy;

        // setMaxHp already sets HP to the new maximum, and setHp then keeps it within that
        // maximum; level 1 gives 100 + 2 * 10 = 120.
        setMaxHp(level);
        setHp(maxHp);

        // Level 0 gives a range of 20, level 1 gives 24 and level 2 gives 32.
        range = 20 + (level + 1) * level * 2;

        // The carry-over must use the old threshold, so it runs before levelThreshold is
        // recomputed. For example, 25 experience against a threshold of 20 leaves 5.
        if (experience > levelThreshold)
            experience = experience - levelThreshold;

        // Level 0 needs 20 experience, level 1 needs 40 and level 2 needs 80.
        levelThreshold = 20 + (level + 1) * level * 10;

        // Base attack is 20 at level 0, 26 at level 1 and 38 at level 2.
        attack = 20 + 3 * (level + 1) * level;

        // Starts animation 21; update's command-21 branch sets canLevelUp back to true when that
        // animation ends.
        setCommand((byte) 21);
    }

    /** Compute effective secondary attack value. */
    public final int getTurns()
    {
        // With the defaults (bonusRate 1, moveTable row 3 whose column 3 is 1) this returns 2.
        return bonusRate + moveTable[item_want[0] - moveTableBase][3];
    }

    /** Compute effective defence value. */
    public final int getDefense()
    {
        // With the defaults, row 3 column 2 is 0, so this returns bonusRate alone, which is 1.
        return bonusRate + moveTable[item_want[0] - moveTableBase][2];
    }

    /** Current accumulated experience points. */
    public final int getExperience()
    {
        return experience;
    }

    /** Experience required to reach the next memory level. */
    public final int getLevelThreshold()
    {
        return levelThreshold;
    }

    /** Apply experience gain modulated by the current experience ratio bonus. */
    public final void gainExperience(int exp)
    {
        // The ratio is divided by 10 with integer division before being added to 1: row 1, where
        // item_want[0] is 23, holds 20, so 5 experience becomes 15, while a ratio under 10 leaves
        // the gain unchanged.
        experience = experience + exp * (1 + moveTable[item_want[0] - moveTableBase][12] / 10);
    }

    /** Effective attack range including equip and memory bonuses. */
    public final int getRange()
    {
        // Sums three sources: the item range entry, the level-based range and the moveTable column
        // 1 bonus. With the defaults this is rangeStats[2] + range + 0.
        return ItemTable.rangeStats[animIndex[0] - baseImageIndex] + range + moveTable[item_want[0] - moveTableBase][1];
    }

    /** Effective melee/primary attack value including equip and memory bonuses. */
    public final int getAttack()
    {
        // Sums the level-based attack, the equipment row's first value and the moveTable column 0
        // bonus; row 3, the default, adds nothing.
        return attack + ItemTable.equipmentStats[item_mcnt[0]][0] + moveTable[item_want[0] - moveTableBase][0];
    }

    /** Current stamina (0-100). */
    public final int getStamina()
    {
        return stamina;
    }

    /**
     * Attempt to spend 10 stamina for a physical action.
     *
     * @return {@code true} if the action succeeded; {@code false}
     *         if stamina was 10 or less.
     */
    public final boolean spendStamina(int amount)
    {
        // The argument does not change the cost: each success subtracts 10, and stamina must be
        // strictly above 10. For example, 20 drops to 10, and the next call then fails.
        if (stamina > 10)
        {
            stamina = stamina - 10;
            return true;
        } else
            return false;
    }

    /** Restore stamina by the given amount, capped at 100. */
    private void restoreStamina(int increase)
    {
        // Values at or above 100 are pinned to 100; otherwise the increase is added and capped, so
        // 99 plus 2 gives 100.
        if (stamina >= 100)
        {
            stamina = 100;
            return;
        } else
            stamina = Math.min(stamina + increase, 100);
    }

    /** Current energy available for spell casting. */
    public final int getMp()
    {
        return energy;
    }

    /**
     * Attempt to spend energy for a spell.
     *
     * @return {@code true} if enough energy was available; {@code false}
     *         otherwise.
     */
    public final boolean spendEnergy(int cost)
    {
        // Energy is only reduced when it covers the full cost, so it never goes negative here; on
        // failure the remaining energy is printed to standard output.
        if (energy >= cost)
        {
            energy -= cost;
            return true;
        } else
        {
            System.out.println("ab =" + energy);
            return false;
        }
    }

    /** Maximum energy pool. */
    public final int getMaxEnergy()
    {
        return maxEnergy;
    }

    /** Map an action code to its index; unknown codes map to 9. */
    public static int indexOfCode(byte move)
    {
        // Codes 16 to 20 map to 0 to 4 and 24 to 28 map to 5 to 9, so code 28 and every unlisted
        // code share index 9.
        switch (move)
        {
            case 16:
                return 0;
            case 17:
                return 1;
            case 18:
                return 2;
            case 19:
                return 3;
            case 20:
                return 4;
            case 24:
                return 5;
            case 25:
                return 6;
            case 26:
                return 7;
            case 27:
                return 8;
            case 28:
                return 9;
        }

        return 9;
    }

    /**
     * Set current HP, capped at the maximum HP.
     */
    public final void setHp(int h)
    {
        // Only the upper bound is enforced; negative values are stored as given, and update reads
        // hp <= 0 as death.
        this.hp = h;
        if (hp > maxHp)
            hp = maxHp;
    }

    /**
     * Set new maximum HP based on memory level and overwrite
     * current HP to the new maximum.
     */
    public final void setMaxHp(int lvl)
    {
        // Level 0 gives 100 HP, level 1 gives 120 and level 2 gives 160, and current HP is reset
        // to the new maximum.
        maxHp = 100 + (lvl + 1) * lvl * 10;
        hp = maxHp;
    }

    /** Current maximum HP. */
    public final int getMaxHp()
    {
        return maxHp;
    }

    /**
     * Store the command and switch to its animation if it is not already playing.
     */
    public final void setCommand(byte command)
    {
        // The command is stored before the animation is chosen, so update dispatches on the new
        // code even when the animation is left unchanged; unlisted codes only store the command.
        switch (this.command = command)
        {
            case 0:
                // For commands 0 to 6 the animation number equals the command, and an animation
                // already playing is not restarted from frame 0.
                if (animation != 0)
                {
                    setAnimation((byte) 0);
                    frame = 0;
                    return;
                }
                return;
            case 1:
                if (animation != 1)
                {
                    setAnimation((byte) 1);
                    frame = 0;
                    return;
                }
                return;
            case 2:
                if (animation != 2)
                {
                    setAnimation((byte) 2);
                    frame = 0;
                    return;
                }
                return;
            case 3:
                if (animation != 3)
                {
                    setAnimation((byte) 3);
                    frame = 0;
                    return;
                }
                return;
            case 4:
                if (animation != 4)
                {
                    setAnimation((byte) 4);
                    frame = 0;
                    return;
                }
                return;
            case 5:
                if (animation != 5)
                {
                    setAnimation((byte) 5);
                    frame = 0;
                    return;
                }
                return;
            case 6:
                if (animation != 6)
                {
                    setAnimation((byte) 6);
                    frame = 0;
                    return;
                }
                return;

            case 7:
                // Combo steps clear chained and each costs 10 stamina through spendStamina; the
                // step's animation comes from activeKeys, so switching sets changes which
                // animations play.
                chained = false;
                if (spendStamina(10))
                {
                    if (animation != activeKeys[0])
                    {
                        setAnimation(activeKeys[0]);
                        frame = 0;
                    }
                    return;
                }
                // Without enough stamina the step is dropped and the character falls back to idle
                // command 0 through a recursive call.
                setCommand((byte) 0);
                return;

            case 8:
                chained = false;
                if (spendStamina(10))
                {
                    // If the previous step's animation is still playing it is left alone, so
                    // update can chain into this step when that animation ends instead of cutting
                    // it short.
                    if ((animation != activeKeys[0]) && (animation != activeKeys[1]))
                    {
                        setAnimation(activeKeys[1]);
                        frame = 0;
                    }
                    return;
                }
                setCommand((byte) 0);
                return;

            case 9:
                chained = false;
                if (spendStamina(10))
                {
                    if ((animation != activeKeys[1]) && (animation != activeKeys[2]))
                    {
                        setAnimation(activeKeys[2]);
                        frame = 0;
                    }
                    return;
                }
                setCommand((byte) 0);
                return;

            case 10:
                chained = false;
                if (spendStamina(10))
                {
                    if ((animation != activeKeys[2]) && (animation != activeKeys[3]))
                    {
                        setAnimation(activeKeys[3]);
                        frame = 0;
                    }
                    return;
                }
                setCommand((byte) 0);
                return;

            case 11:
                chained = false;
                if (spendStamina(10))
                {
                    if ((animation != activeKeys[3]) && (animation != activeKeys[4]))
                    {
                        setAnimation(activeKeys[4]);
                        frame = 0;
                        // The screen darkens only when the final step's id is 15; neither default
                        // set has 15 at index 4, so this needs a loaded or changed key set.
                        if (activeKeys[4] == 15)
                            screen.setDarkScreen(true);
                    }
                    return;
                }
                setCommand((byte) 0);
                return;

            // Command 16 and command 54 both start animation 16 and darken the screen, but update
            // handles their ends differently.
            case 16:
            {
                if (animation != 16)
                {
                    setAnimation((byte) 16);
                    frame = 0;
                    screen.setDarkScreen(true);
                }
            }
            return;

            case 17:
            // Commands 17 and 25 share animation 19.
            case 25:
            {
                if (animation != 19)
                {
                    setAnimation((byte) 19);
                    frame = 0;
                }
            }
            return;

            case 18:
            {
                if (animation != 18)
                {
                    setAnimation((byte) 18);
                    frame = 0;
                }
            }
            return;

            // Command 26 darkens the screen on every call, even when animation 23 is already
            // playing, and then falls into command 19's handling.
            case 26:
                screen.setDarkScreen(true);
            case 19:
            {
                if (animation != 23)
                {
                    setAnimation((byte) 23);
                    frame = 0;
                }
            }
            return;

            case 20:
            // Commands 20 and 27 also use animation 23 but darken the screen only when that
            // animation is started fresh.
            case 27:
            {
                if (animation != 23)
                {
                    setAnimation((byte) 23);
                    frame = 0;
                    screen.setDarkScreen(true);
                }
            }
            return;

            case 21:
            {
                if (animation != 21)
                {
                    setAnimation((byte) 21);
                    frame = 0;
                }
            }
            return;

            case 22:
            {
                if (animation != 22)
                {
                    setAnimation((byte) 22);
                    frame = 0;
                }
            }
            return;

            // Command 24 and command 55 both play animation 17 with the screen darkened.
            case 24:
            {
                if (animation != 17)
                {
                    setAnimation((byte) 17);
                    frame = 0;
                    screen.setDarkScreen(true);
                }
            }
            return;

            case 28:
            {
                if (animation != 20)
                {
                    setAnimation((byte) 20);
                    frame = 0;
                }
            }
            return;

            case 29:
            {
                if (animation != 12)
                {
                    setAnimation((byte) 12);
                    frame = 0;
                }
            }
            return;

            case 30:
            {
                if (animation != 30)
                {
                    setAnimation((byte) 30);
                    frame = 0;
                }
            }
            return;

            case 31:
            {
                if (animation != 31)
                {
                    setAnimation((byte) 31);
                    frame = 0;
                }
            }
            return;

            // Commands 38 and 39 play animations 13 and 14; update waits for these exact
            // animations before finishing.
            case 38:
            {
                if (animation != 13)
                {
                    setAnimation((byte) 13);
                    frame = 0;
                }
            }
            return;

            case 39:
            {
                if (animation != 14)
                {
                    setAnimation((byte) 14);
                    frame = 0;
                }
            }
            return;

            case 52:
            {
                if (animation != 24)
                {
                    setAnimation((byte) 24);
                    frame = 0;
                }
            }
            return;

            case 54:
            {
                if (animation != 16)
                {
                    setAnimation((byte) 16);
                    frame = 0;
                    screen.setDarkScreen(true);
                }
            }
            return;

            case 55:
            {
                if (animation != 17)
                {
                    setAnimation((byte) 17);
                    frame = 0;
                    screen.setDarkScreen(true);
                }
            }
        }
    }

    /**
     * In state 2, once the current animation has finished, switch to state 0
     * and mark the character as enabled.
     */
    private void finishAction()
    {
        // Runs only while disabled in state 2, and only on the current animation's last frame; it
        // then returns to state 0, which re-enables the character.
        if (!(enabled) && state == 2)
            if (frame == view().frameCount() - 1)
            {
                setState(0);
                enabled = true;
            }
    }

    /**
     * State 0 enables the character, states 1 to 4 disable it, and any other value leaves enabled
     * unchanged; the state number is stored in every case.
     */
    public final void setState(int s)
    {
        switch (s)
        {
            case 0:
                enabled = true;
                break;
            case 1:
                enabled = false;
                break;
            case 2:
                enabled = false;
                break;

            case 3:
                enabled = false;
                break;

            case 4:
                enabled = false;
                break;
        }
        state = s;
    }

    /**
     * Pack this character's persistent values into an array.
     */
    public final int[] toSaveArray()
    {
        // 124 slots: level, four magic costs, 48 inventory values, three 17-long item arrays, four
        // bonuses, extraStat, four magic codes, ten combo ids and the set flag. The constructor
        // reads the same offsets.
        int v[] = new int[13 + 12 * 2 * 2 + (7 + 10) * 3 + 1 + 5 * 2 + 1];

        v[0] = level;

        v[1] = magicCost1;
        v[2] = magicCost2;
        v[3] = magicCost3;
        v[4] = magicCost4;

        for (int i = 0; i < inventory.length; i++)
        {
            v[i + 5] = inventory[i][0];
            v[i + 5 + 12 * 2] = inventory[i][1];
        }

        for (int i = 0; i < item_mcnt.length; i++)
            v[i + 5 + 12 * 2 * 2] = item_mcnt[i];
        for (int i = 0; i < animIndex.length; i++)
            v[i + 5 + 12 * 2 * 2 + (7 + 10)] = animIndex[i];
        for (int i = 0; i < item_want.length; i++)
            v[i + 5 + 12 * 2 * 2 + (7 + 10) * 2] = item_want[i];

        v[5 + 12 * 2 * 2 + (7 + 10) * 3] = bonusA;
        v[6 + 12 * 2 * 2 + (7 + 10) * 3] = bonusB;
        v[7 + 12 * 2 * 2 + (7 + 10) * 3] = bonusC;
        v[8 + 12 * 2 * 2 + (7 + 10) * 3] = bonusD;

        v[9 + 12 * 2 * 2 + (7 + 10) * 3] = extraStat;

        v[10 + 12 * 2 * 2 + (7 + 10) * 3] = magicCode1;
        v[11 + 12 * 2 * 2 + (7 + 10) * 3] = magicCode2;
        v[12 + 12 * 2 * 2 + (7 + 10) * 3] = magicCode3;
        v[13 + 12 * 2 * 2 + (7 + 10) * 3] = magicCode4;

        for (int i = 0; i < primaryKeys.length; i++)
            v[i + (13 + 12 * 2 * 2 + (7 + 10) * 3 + 1)] = primaryKeys[i];
        for (int i = 0; i < secondaryKeys.length; i++)
            v[i + (13 + 12 * 2 * 2 + (7 + 10) * 3 + 1 + 5)] = secondaryKeys[i];

        // The flag tests reference identity, so activeKeys must point at primaryKeys or
        // secondaryKeys itself; a separate array with equal contents would be saved as set 2.
        if (activeKeys == primaryKeys)
            v[13 + 12 * 2 * 2 + (7 + 10) * 3 + 1 + 5 * 2] = 1;
        else
            v[13 + 12 * 2 * 2 + (7 + 10) * 3 + 1 + 5 * 2] = 2;

        return v;
    }

    public final void update()
    {
        // Key decay and refresh run before any command logic on every tick.
        screen.decayKey();
        refresh();

        // States 0 and 2 play the current command; state 1 walks toward a target, state 3
        // re-enables and animates, and state 4 forces idle before handing over to state 1.
        switch (state)
        {
            case 0:
            case 2:
                switch (command)
                {
                    case 0:
                        // Idle asks for garbage collection on every idle tick, syncs the mode,
                        // advances the frame and regenerates 2 stamina, clearing the dark screen.
                        System.gc();
                        syncMode();

                        advanceFrame();
                        restoreStamina(2);
                        screen.setDarkScreen(false);
                        // In state 2, reaching idle re-enables the character even if finishAction
                        // did not run.
                        if ((!enabled) && (state == 2))
                            enabled = true;
                        break;
                    case 1:
                        advanceFrame();
                        // Command 1 regenerates 3 stamina per tick, more than idle's 2.
                        restoreStamina(3);
                        screen.setDarkScreen(false);
                        break;
                    case 2:
                        advanceFrame();
                        screen.setDarkScreen(false);
                        break;
                    case 3:
                    case 4:
                    case 30:
                        // A hit or action ending with HP at or below zero switches to the death
                        // command 6 instead of returning to idle.
                        if ((frame == view().frameCount() - 1) && (hp <= 0))
                        {
                            setCommand((byte) 6);
                            break;
                        }
                        screen.setDarkScreen(false);
                        // falls through to the regular end-of-animation handling
                    case 31:
                        // Shared end-of-animation handling: on the last frame, finish the action
                        // and return to idle; otherwise advance one frame.
                        if (frame == view().frameCount() - 1)
                        {
                            finishAction();
                            setCommand((byte) 0);
                        } else
                        {
                            advanceFrame();
                        }
                        screen.setDarkScreen(false);
                        break;
                    // Command 5 returns to idle at its end without calling finishAction, so a
                    // disabled character in state 2 is re-enabled by the idle branch instead.
                    case 5:
                        if (frame == view().frameCount() - 1)
                            setCommand((byte) 0);
                        else
                            advanceFrame();
                        screen.setDarkScreen(false);
                        break;
                    case 6:
                        // On the death animation's last frame dead is set and the frame is no
                        // longer advanced, so it stays on the final frame.
                        if (frame == view().frameCount() - 1)
                            dead = true;
                        else
                            advanceFrame();
                        screen.setDarkScreen(false);
                        break;
                    case 7:
                        // The first combo step ends only once its own animation reaches the last
                        // frame.
                        if ((animation == activeKeys[0]) && (frame == view().frameCount() - 1))
                        {
                            finishAction();
                            setCommand((byte) 0);
                        } else
                        {
                            advanceFrame();
                        }
                        screen.setDarkScreen(false);

                        break;
                    case 8:

                        // When step 0's animation ends, step 1's animation is started and chained
                        // is set. If both steps use the same animation, chained tells the first
                        // pass from the second, and the second pass ends in idle. While step 1's
                        // animation plays, the normal end handling applies.
                        if (animation == activeKeys[0])
                            if (frame == view().frameCount() - 1)
                                if (activeKeys[0] == activeKeys[1])
                                {
                                    if (chained)
                                    {
                                        setCommand((byte) 0);
                                    } else
                                    {
                                        chained = true;
                                        setAnimation(activeKeys[1]);
                                    }
                                } else
                                {
                                    chained = true;
                                    setAnimation(activeKeys[1]);
                                }
                            else
                            {
                                advanceFrame();
                            }
                        else if (frame == view().frameCount() - 1)
                        {
                            finishAction();
                            setCommand((byte) 0);
                        } else
                        {
                            advanceFrame();
                        }
                        screen.setDarkScreen(false);
                        break;
                    case 9:
                        // Command 9 follows command 8's pattern one step later, chaining from
                        // activeKeys[1] into activeKeys[2].
                        if (animation == activeKeys[1])
                            if (frame == view().frameCount() - 1)
                                if (activeKeys[0] == activeKeys[1])
                                {
                                    if (chained)
                                    {
                                        setCommand((byte) 0);
                                    } else
                                    {
                                        chained = true;
                                        setAnimation(activeKeys[2]);
                                    }
                                } else
                                {
                                    chained = true;
                                    setAnimation(activeKeys[2]);
                                }
                            else
                            {
                                advanceFrame();
                            }
                        else if (frame == view().frameCount() - 1)
                        {
                            finishAction();
                            setCommand((byte) 0);
                        } else
                        {
                            advanceFrame();
                        }
                        screen.setDarkScreen(false);
                        break;
                    case 10:
                        // Command 10 chains from activeKeys[2] into activeKeys[3] in the same way.
                        if (animation == activeKeys[2])
                            if (frame == view().frameCount() - 1)
                                if (activeKeys[0] == activeKeys[1])
                                {
                                    if (chained)
                                    {
                                        setCommand((byte) 0);
                                    } else
                                    {
                                        chained = true;
                                        setAnimation(activeKeys[3]);
                                    }
                                } else
                                {
                                    chained = true;
                                    setAnimation(activeKeys[3]);
                                }
                            else
                            {
                                advanceFrame();
                            }
                        else if (frame == view().frameCount() - 1)
                        {
                            finishAction();
                            setCommand((byte) 0);
                        } else
                        {
                            advanceFrame();
                        }
                        screen.setDarkScreen(false);
                        break;
                    case 11:
                        // The finisher fires effects by the animation on screen and its current
                        // cell: animation 13 shakes at cells 6, 12 and 19, 14 pauses at cell 4 and
                        // resumes at 8, and 15 pauses and darkens from cell 4 until cell 32.
                        switch (view().getAnimation())
                        {
                            case 13:
                                switch (view().currentCell())
                                {
                                    case 6:
                                    case 12:
                                    case 19:
                                        screen.shakeScreen();
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case 14:
                                switch (view().currentCell())
                                {
                                    case 4:
                                        screen.setPaused(true);
                                        break;
                                    case 8:
                                        screen.setPaused(false);
                                        break;
                                    case 11:
                                        screen.shakeScreen();
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case 15:
                                switch (view().currentCell())
                                {
                                    case 4:
                                        screen.setPaused(true);
                                        screen.setDarkScreen(true);
                                        break;
                                    case 9:
                                    case 18:
                                    case 31:
                                        screen.shakeScreen();
                                        break;
                                    case 32:
                                        screen.setPaused(false);
                                        screen.setDarkScreen(false);
                                        break;

                                    case 34:
                                    case 35:
                                    case 36:
                                    case 37:
                                        // During cells 34 to 37 the hero is pushed 2 units per
                                        // tick, negative in mode 0 and positive in mode 2, which
                                        // is the reverse of commands 18, 28 and 29. Screen X stays
                                        // within 30 to 146.
                                        if (screen.player.mode == 0)
                                        {
                                            if (screen.player.getScreenX() > 30)
                                                screen.moveHero(-2);
                                        } else if (screen.player.mode == 2)
                                        {
                                            if (screen.player.getScreenX() < 146)
                                                screen.moveHero(2);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            default:
                                break;
                        }
                        // Both key sets are checked, so step 3 still chains into activeKeys[4] and
                        // step 4 still ends in idle if the active set was swapped mid-combo. Both
                        // sets default to 10 at step 3.
                        if ((animation == primaryKeys[3]) || (animation == secondaryKeys[3]))
                        {
                            if (frame == view().frameCount() - 1)
                                setAnimation(activeKeys[4]);
                            else
                                advanceFrame();
                        } else if ((animation == primaryKeys[4]) || (animation == secondaryKeys[4]))
                        {
                            if (frame == view().frameCount() - 1)
                            {
                                setCommand((byte) 0);
                                finishAction();
                            } else
                            {
                                advanceFrame();
                            }
                        } else
                        {
                            advanceFrame();
                        }
                        break;
                    case 16:
                        // Cell 0 starts speed-up, cell 10 triggers effect 0 and cells 12 and 22
                        // shake the screen; the dark screen set by setCommand is not cleared in
                        // this branch.
                        switch (view().currentCell())
                        {
                            case 0:
                                screen.setSpeedUp(true);
                                break;
                            case 10:
                                screen.triggerEffect(0);
                                break;
                            case 12:
                            case 22:
                                screen.shakeScreen();
                                break;
                            default:
                                break;
                        }
                        // Ending through finishAction lets a disabled character in state 2 regain
                        // control once the spell animation completes.
                        if (frame == view().frameCount() - 1)
                        {
                            finishAction();
                            setCommand((byte) 0);
                        } else
                        {
                            advanceFrame();
                        }
                        break;
                    case 17:
                        switch (view().currentCell())
                        {
                            case 6:
                                screen.triggerEffect(1);
                                break;
                            case 12:
                                screen.shakeScreen();
                                break;
                            default:
                                break;
                        }
                        if (frame == view().frameCount() - 1)
                        {
                            finishAction();
                            setCommand((byte) 0);
                        } else
                        {
                            advanceFrame();
                        }
                        break;
                    case 18:
                        // Across most cells from 9 to 22 the hero slides 1 unit per tick, negative
                        // in mode 2 and positive in mode 0, kept inside screen X 30 to 146; cells
                        // 10 and 17 also shake.
                        switch (view().currentCell())
                        {
                            case 9:
                            case 11:
                            case 12:
                            case 13:
                            case 14:
                            case 15:
                            case 16:
                            case 18:
                            case 19:
                            case 20:
                            case 21:
                            case 22:
                            {
                                if (screen.player.mode == 2)
                                {
                                    if (screen.player.getScreenX() > 30)
                                        screen.moveHero(-1);
                                } else if (screen.player.mode == 0)
                                {
                                    if (screen.player.getScreenX() < 146)
                                        screen.moveHero(1);
                                }
                            }
                            break;

                            case 10:
                            case 17:
                            {
                                if (screen.player.mode == 2)
                                {
                                    if (screen.player.getScreenX() > 30)
                                        screen.moveHero(-1);
                                } else if (screen.player.mode == 0)
                                {
                                    if (screen.player.getScreenX() < 146)
                                        screen.moveHero(1);
                                }
                                screen.shakeScreen();
                            }
                            break;

                            case 25:
                                screen.shakeScreen();
                                break;
                            default:
                                break;
                        }
                        if (frame == view().frameCount() - 1)
                        {
                            finishAction();
                            setCommand((byte) 0);
                        } else
                        {
                            advanceFrame();
                        }
                        break;
                    case 19:
                        switch (view().currentCell())
                        {
                            case 6:
                                screen.triggerEffect(3);
                                break;
                            case 19:
                                screen.shakeScreen();
                                break;
                            default:
                                break;
                        }
                        if (frame == view().frameCount() - 1)
                        {
                            finishAction();
                            setCommand((byte) 0);
                        } else
                        {
                            advanceFrame();
                        }
                        break;
                    case 20:
                        switch (view().currentCell())
                        {
                            case 6:
                                // There is no break after the effect, so cell 6 both triggers
                                // effect 4 and shakes the screen; commands 25, 26 and 27 do the
                                // same with effects 6, 7 and 8.
                                screen.triggerEffect(4);

                            case 14:
                            case 18:
                            case 22:
                                screen.shakeScreen();
                                break;
                            default:
                                break;
                        }
                        if (frame == view().frameCount() - 1)
                        {
                            finishAction();
                            setCommand((byte) 0);
                        } else
                        {
                            advanceFrame();
                        }
                        break;
                    case 21:
                        switch (frame)
                        {
                            // A redraw is requested once, on frame 1 of the level-up animation.
                            case 1:
                                screen.requestRedraw();
                                break;
                            default:
                                break;
                        }
                        if (frame == view().frameCount() - 1)
                        {
                            finishAction();
                            setCommand((byte) 0);
                            // Re-arming canLevelUp only here means at most one level is gained per
                            // level-up animation.
                            canLevelUp = true;
                        } else
                        {
                            advanceFrame();
                        }
                        break;
                    case 22:
                        // At the end of the hit reaction, zero or negative HP leads to death;
                        // otherwise command 5 plays before idle.
                        if (frame == view().frameCount() - 1)
                        {
                            if (hp <= 0)
                            {
                                setCommand((byte) 6);
                                break;
                            }
                            setCommand((byte) 5);
                        } else
                        {
                            advanceFrame();
                        }
                        screen.setDarkScreen(false);
                        break;
                    case 24:
                        switch (view().currentCell())
                        {
                            case 0:
                                screen.setSpeedUp(true);
                                break;
                            case 10:
                                screen.triggerEffect(5);
                                break;
                            case 12:
                            case 19:
                            case 24:
                            case 33:
                            case 43:
                                screen.shakeScreen();
                                break;
                            default:
                                break;
                        }
                        if (frame == view().frameCount() - 1)
                        {
                            finishAction();
                            setCommand((byte) 0);
                        } else
                        {
                            advanceFrame();
                        }
                        break;
                    case 25:
                        switch (view().currentCell())
                        {
                            case 6:
                                screen.triggerEffect(6);

                            case 13:
                            case 19:
                                screen.shakeScreen();
                                break;
                            default:
                                break;
                        }
                        if (frame == view().frameCount() - 1)
                        {
                            finishAction();
                            setCommand((byte) 0);
                        } else
                        {
                            advanceFrame();
                        }
                        break;
                    case 26:
                        switch (view().currentCell())
                        {
                            case 6:
                                screen.triggerEffect(7);

                            case 17:
                            case 21:
                                screen.shakeScreen();
                                break;
                            default:
                                break;
                        }
                        if (frame == view().frameCount() - 1)
                        {
                            finishAction();
                            setCommand((byte) 0);
                        } else
                        {
                            advanceFrame();
                        }
                        break;
                    case 27:
                        switch (view().currentCell())
                        {
                            case 6:
                                screen.triggerEffect(8);

                            case 12:
                            case 20:
                            case 24:
                                screen.shakeScreen();
                                break;
                            default:
                                break;
                        }
                        if (frame == view().frameCount() - 1)
                        {
                            finishAction();
                            setCommand((byte) 0);
                        } else
                        {
                            advanceFrame();
                        }
                        break;
                    case 28:
                        switch (view().currentCell())
                        {
                            case 12:
                            case 18:
                            case 31:

                                screen.shakeScreen();
                                break;
                            default:
                                break;
                        }
                        // Unlike command 18, this push happens on every tick of the animation, not
                        // only on chosen cells.
                        if (screen.player.mode == 2)
                        {
                            if (screen.player.getScreenX() > 30)
                                screen.moveHero(-1);
                        } else if (screen.player.mode == 0)
                        {
                            if (screen.player.getScreenX() < 146)
                                screen.moveHero(1);
                        }
                        if (frame == view().frameCount() - 1)
                        {
                            finishAction();
                            setCommand((byte) 0);
                        } else
                        {
                            advanceFrame();
                        }
                        break;
                    case 29:
                        // The dash moves the hero 2 units per tick only during frames 0 to 5.
                        switch (frame)
                        {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                                if (screen.player.mode == 2)
                                {
                                    if (screen.player.getScreenX() > 30)
                                        screen.moveHero(-2);
                                } else if (screen.player.mode == 0)
                                {
                                    if (screen.player.getScreenX() < 146)
                                        screen.moveHero(2);
                                }
                                break;
                            default:
                                break;
                        }
                        if (frame == view().frameCount() - 1)
                        {
                            finishAction();
                            setCommand((byte) 0);
                        } else
                        {
                            advanceFrame();
                        }
                        break;
                    case 38:
                        // Only animation 13 can end command 38; any other animation simply keeps
                        // advancing.
                        if (animation == 13)
                            if (frame == view().frameCount() - 1)
                            {
                                setCommand((byte) 0);
                                finishAction();
                            } else
                            {
                                advanceFrame();
                            }
                        else
                            advanceFrame();
                        screen.setDarkScreen(false);
                        break;
                    case 39:
                        if (animation == 14)
                            if (frame == view().frameCount() - 1)
                            {
                                setCommand((byte) 0);
                                finishAction();
                            } else
                            {
                                advanceFrame();
                            }
                        else
                            advanceFrame();
                        screen.setDarkScreen(false);
                        break;
                    // Command 52 neither advances the frame nor ends, so its animation stays
                    // frozen until another command is set.
                    case 52:
                        break;
                    case 54:
                        switch (view().currentCell())
                        {
                            case 0:
                                screen.setSpeedUp(true);
                                break;
                            case 10:
                                screen.triggerEffect(0);
                                break;
                            case 12:
                            case 22:
                                screen.shakeScreen();
                                break;
                            default:
                                break;
                        }
                        // Commands 54 and 55 mirror 16 and 17 but return to idle without
                        // finishAction.
                        if (frame == view().frameCount() - 1)
                            setCommand((byte) 0);
                        else
                            advanceFrame();
                        break;
                    case 55:
                        switch (view().currentCell())
                        {
                            case 6:
                                screen.triggerEffect(1);
                                break;
                            case 12:
                                screen.shakeScreen();
                                break;
                            default:
                                break;
                        }
                        if (frame == view().frameCount() - 1)
                            setCommand((byte) 0);
                        else
                            advanceFrame();
                        break;
                    default:
                        advanceFrame();
                        break;
                }
                // On top of the per-command regeneration, every fifth tick in states 0 and 2 adds
                // 2 stamina, so an idle character gains 12 stamina per 5 ticks.
                if (++regenTicks == 5)
                {
                    regenTicks = 0;
                    restoreStamina(2);
                }
                break;
            case 1:
                // In state 1 an enabled character just idles; a disabled one is walked toward
                // targetX and targetY.
                if (enabled)
                {
                    setCommand((byte) 0);
                    advanceFrame();
                } else
                {
                    // Movement starts only once the playing animation number equals the command;
                    // until then the command is re-issued each tick.
                    if (animation != command)
                    {
                        setCommand(command);
                    } else
                    {
                        // Each tick moves at most one unit along each axis, turning to direction 0
                        // while moving toward a larger X and 2 toward a smaller X.
                        if (posX < targetX)
                        {
                            screen.moveHero(1);
                            setDirection((byte) 0);
                        } else if (posX > targetX)
                        {
                            screen.moveHero(-1);
                            setDirection((byte) 2);
                        }

                        if (posY < targetY)
                        {
                            screen.moveVertical(1);
                        } else if (posY > targetY)
                        {
                            screen.moveVertical(-1);
                        }

                        // On reaching the target the character is re-enabled and returns to idle.
                        if ((posX == targetX) && (posY == targetY))
                        {
                            enabled = true;
                            setCommand((byte) 0);
                        }
                        advanceFrame();
                    }
                }
                screen.setDarkScreen(false);
                break;

            case 3:
                // State 3 turns control back on but does not change the state number.
                enabled = true;
                advanceFrame();
                screen.setDarkScreen(false);
                break;
            case 4:
                // State 4 first forces idle; after that, when the idle animation reaches its last
                // frame the state is set to 1 directly, bypassing setState, so enabled is left as
                // it was.
                if (command != 0)
                {
                    setCommand((byte) 0);
                    screen.setDarkScreen(false);
                } else
                {
                    if (frame == view().frameCount() - 1)
                        state = 1;
                    advanceFrame();
                    screen.setDarkScreen(false);
                }
                break;

        }
        // The mode is synced after every state's handling, including the extra sync already done
        // by the idle command.
        syncMode();

        if (canLevelUp)
        {
            // The current level is subtracted from experience before comparing. For example, at
            // level 0 with threshold 20, 25 experience raises the level to 1, which leaves 5
            // experience and a threshold of 40, and further level-ups wait for the command-21
            // animation to end.
            if ((levelThreshold > 0) && (experience - level >= levelThreshold))
            {
                level++;
                recalculateStats();
                canLevelUp = false;
            }
        }
    }
}
