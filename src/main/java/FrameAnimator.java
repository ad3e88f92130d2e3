/*
 * Plays one animation sequence of a Sprite sheet by holding a frame position and a tick counter.
 * setAnimation chooses sequence animIndex and rewinds it. draw paints frameId and then calls
 * advance. advance moves to the next entry once that entry's duration has passed, and it holds on
 * the last entry with finished set. The range checks let callers ask whether the current sequence
 * lies in an index band and whether it has run out.
 */
import javax.microedition.lcdui.Image;

// 动画帮助类
public class FrameAnimator {
    public boolean finished;
    public int frameIndex, frameId, animIndex;
    public short frameTimer;
    Sprite sheet = null;
    static boolean inRange = false;

    public FrameAnimator(Sprite frames) {
        this.sheet = frames;
    }

    // 绘制动画帧
    public void draw(Image[] textures, int x, int y) {
    	//动画帧的绘制
        sheet.paintFrame(textures, x, y, frameId);

        // 状态更新
        advance();
    }

    public void advance() {
        // Each sequence row stores two values per frame, with the duration at odd slot
        // (frameIndex<<1)+1, so frame 2 reads slot 5. Because frameTimer is post-incremented, a
        // duration of 3 keeps the frame for four calls. Once finished, the short-circuit stops
        // frameTimer from counting.
        if (!finished &&    frameTimer++ >= sheet.sequenceEntries[animIndex][(frameIndex << 1) + 1]) {
            frameIndex++;

            // Stepping past the last entry clamps to it and sets finished, which freezes the
            // sequence until setAnimation is called again.
            if (frameIndex > sheet.sequenceCounts[animIndex] - 1) {
                frameIndex = sheet.sequenceCounts[animIndex] - 1;
                finished = true;
            }

            frameId = sheet.getSequenceEntry(animIndex, frameIndex);
            frameTimer = 0;
        }
    }

    public boolean setAnimation(int index, boolean forceReset) {
        // The same sequence still playing is left untouched. A finished sequence restarts even
        // when forceReset is false.
        if (index == this.animIndex    &&    !finished &&    !forceReset) {
            return false;
        }

        finished = false;

        this.animIndex = index;

        frameIndex = 0;
        frameTimer = 0;
        frameId = sheet.getSequenceEntry(this.animIndex, frameIndex);

        return true;
    }
    
    //获取动画帧数据
    public int[] getFrameData(int baseX, int baseY, int item) {
        return sheet.computeBounds(baseX, baseY, frameId, item);
    }

    public int[] getCurrentFrame() {
        return sheet.getFrameBounds(frameId);
    }

    public boolean isActiveIn(int startAnim, int endAnim) {
        // inRange is static, so every animator writes the same flag.
        inRange = (animIndex >= startAnim && animIndex <= endAnim);
        // This is false only while a sequence inside the band is still playing. Any sequence
        // outside the band counts as done.
        return (inRange && finished) || !inRange;
    }

    public boolean isFinishedIn(int startAnim, int endAnim) {
        return (animIndex >= startAnim && animIndex <= endAnim) && finished;
    }

    public boolean isInRange(int startAnim, int endAnim) {
        return (animIndex >= startAnim && animIndex <= endAnim);
    }
}
