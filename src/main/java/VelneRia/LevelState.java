/*
 * Holds a small integer level that the stage setters and decrease move between fixed values. Each
 * stage setter picks its result by whether the current level is below 7.
 */
package VelneRia;

final class LevelState
{
    private int level = 0;

    
    void reset()
    {
        level = 0;
    }

    
    int getLevel()
    {
        return level;
    }

    
    void copyFrom( LevelState that )
    {
        this.level = that.level;
    }

    
    /**
     * Worked values: 3 becomes 0, 8 becomes 5 and 10 becomes 4, so the level never goes below
     * zero.
     */
    void decrease()
    {
        if (level <= 3)
        {
            level = 0;
        }
        else if (level <= 9)
        {
            level = level - 3;
        }
        else
        {
            level = level - 6;
        }
    }

    
    void setStageOne()
    {
        level = (level < 7) ? 7 : 10;
    }

    
    void setStageTwo()
    {
        level = (level < 7) ? 8 : 11;
    }

    
    /**
     * Above 7 this gives 11, the same as setStageTwo, so the second and third stages can end at
     * the same level.
     */
    void setStageThree()
    {
        level = (level < 7) ? 9 : 11;
    }

    
    boolean isBelowSeven()
    {
        return (level < 7);
    }
}
