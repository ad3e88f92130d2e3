/*
 * Moves a fixed-size set of particle entries, each with a position, a velocity and an age, and
 * draws each live entry with one or more images. spawnEntry stores positions in map coordinates.
 * advance adds each velocity and then the shared acceleration dx/dy, and render adds the current
 * map offset back when drawing. Every slot has to be filled by spawnEntry before advance or render
 * runs.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpriteAnimator
{

    public SpriteAnimator(Image image, int count, int life)
    {
        multiFrame = 0;
        // All entries share this single image.
        frames = new Image[1];
        frames[0] = image;
        entries = new ActorStats[count];
        lifetime = life;
    }

    public SpriteAnimator(Image images[], int count, int life)
    {
        multiFrame = 0;
        frames = new Image[images.length];
        for(int i = 0; i < frames.length; i++)
            frames[i] = images[i];

        // In multi-frame mode each entry draws the frame chosen for its slot.
        multiFrame = 1;
        entries = new ActorStats[count];
        lifetime = life;
    }

    public void spawnEntry(int slot, int x, int y, int vx, int vy, int maxAge)
    {
        entries[slot] = new ActorStats();
        // Adding the absolute map offset turns a screen position into a map position, and render
        // subtracts it again by adding the negative offset.
        entries[slot].x = x + Math.abs(GameScreen.mapOffsetX);
        entries[slot].y = y + Math.abs(GameScreen.mapOffsetY);
        entries[slot].vx = vx;
        entries[slot].vy = vy;
        entries[slot].maxAge = maxAge;
        entries[slot].life = lifetime;
        // Frames are assigned by slot in turn: with 3 frames, slot 4 uses frame 1.
        entries[slot].frameIndex = slot % frames.length;
    }

    /**
     * Sets the acceleration added to every entry's velocity on each advance call.
     */
    public void setVelocity(int accelX, int accelY)
    {
        dx = accelX;
        dy = accelY;
    }

    public void advance()
    {
        if(finished)
            return;
        for(int i = 0; i < entries.length; i++)
            if(! entries[i].done)
            {
                // A live entry resets the count of done entries, so finished can only be reached
                // once no entry is moving.
                expiredCount = 0;
                entries[i].x += entries[i].vx;
                entries[i].y += entries[i].vy;
                entries[i].vx += dx;
                entries[i].vy += dy;
                entries[i].age++;
                // An entry stays live while its age is at most maxAge, so a maxAge of 10 gives 11
                // moves.
                if(entries[i].age <= entries[i].maxAge)
                    continue;
                entries[i].done = true;
            } else
            {
                // Done entries are counted across calls, and a live entry sets the count back to 0.
                // Once all 4 of 4 entries are done, one call reaches 4 and the next reaches 5, which
                // sets finished.
                expiredCount++;
                if(expiredCount > entries.length)
                {
                    finished = true;
                    entries[i].life--;
                    if(entries[i].life >= 1)
                        GameMidlet.canvas.spawnPuff(entries[i].x, entries[i].y, 40, 20, 0, 1, false);
                }
            }

    }

    public void render(Graphics g)
    {
        if(finished)
            return;
        for(int i = 0; i < entries.length; i++)
            if(! entries[i].done)
                if(multiFrame == 0)
                    g.drawImage(frames[0], entries[i].x + GameScreen.mapOffsetX, entries[i].y + GameScreen.mapOffsetY, 20);
                else
                    g.drawImage(frames[entries[i].frameIndex], entries[i].x + GameScreen.mapOffsetX, entries[i].y + GameScreen.mapOffsetY, 20);

    }

    ActorStats entries[];
    public boolean finished;
    public int expiredCount;
    public String tag;
    public Image frames[];
    public byte multiFrame;
    public int lifetime;
    public int dx;
    public int dy;


}
