/**
 * Plain holder with public fields only; numbers start at zero, flags at false.
 */
public class ActorStats {
	public int strengthBase;
	public int agilityBase;
	public int intellectBase;
	public int vitalityBase;
	public int defenseBase;
	public int attackBonus;
	public boolean isAlive;
	public int hitPoints;
	public int manaPoints;
	public int critChance;
	public int dodgeChance;
	public int levelValue;
	public int expValue;
	public int goldValue;
	public int rageValue;
	public int focusValue;
	public int luckValue;
	public boolean isBoss;
	// one puff of a SpriteAnimator: map position, velocity, age and remaining chain life
	public int x;
	public int y;
	public int vx;
	public int vy;
	public int maxAge;
	public int life;
	public int frameIndex;
	public int age;
	public boolean done;
}
