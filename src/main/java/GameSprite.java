/*
 * Builds a battle actor from a fixed-size record in ArkGameCanvas.actorTable, read as big-endian
 * shorts, and raises its stats by scale. It then loads its images and a FrameAnimator. paint runs
 * each frame and picks shadow, body, hit or idle drawing from isOwner, markerShown and hitActive.
 * updateFrame advances animTick and the slide offsets, and paintAttack reads them to pick the
 * attack phase. Kinds 0 to 5 anchor their drawing on the height of frames[0]; other kinds anchor
 * on drawH.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 游戏精灵
public class GameSprite {

    /**
     * shakeX is a jitter offset: shiftBy sets it, paint flips its sign on odd values and then
     * counts it down toward 0.
     */
    int slot, typeIdx, tick, blinkTick, magicAttackGrowth, offsetY, shakeX, attackScaleX, attackScaleY, animTick;
    String typeName;
    public int shadowAlpha = 0;
    int startAnimation, maxMp, maxHp, limit = 600;
    int slideX = 0;
    public int labelTick;
    int slideY = 0;
    public boolean flipped;
    public byte direction;
    public boolean visible;
    public boolean showLabel = false;
    int defense, defenseGrowth, hit, hitGrowth, dodge, dodgeGrowth, crit, critGrowth, speed, speedGrowth;
    int exp, gold, attackW, attackH, shadowW, shadowH;
    int drawW, drawH;
    int dataOffset; // 属性数据的读取位置
    /**
     * The constructor adds each growth stat scale times, and scale also sets the effectChances
     * values.
     */
    int scale = 10;
    int lastSlideX = 0;
    int lastSlideY = 0;
    int mpGrowth;
    int[] effectChances = new int[7];
    public boolean hasAttack;
    int magicDefenseGrowth;
    int hp, mp, attackGrowth, shadowDrawW, shadowDrawH, frameCount;
    int magicAttack, magicDefense;
    // 人物坐标
    int screenX = 0;
    int screenY = 0;
    boolean markerShown;
    int labelOffset = 35;
    int labelRise = 80;
    /**
     * Per-slot offsets used by reset. The slot index must be 0 to 2.
     */
    int[] slotOffsetX = {
        55, 20, -15
    };
    int[] slotOffsetY = {
        -50, -30, -10
    };
    String spriteKey, imageKey, imageBase;
    boolean paused;
    boolean introDone = false;
    int introStep = 0;
    // 己方精灵为 true
    public boolean isOwner = false;
    public Image[] imageSet;
    // 动画控制
    public FrameAnimator animator = null;
    boolean hitActive = false;
    boolean hitDone = false;
    int hitPhase = 0;
    static Image markerImage;
    int hpGrowth, attack;
    Image fullImage;
    Image[] frames;
    int frameOffX, frameOffY;
    public Image cachedImage;

    public GameSprite(int kind, int variant, int scale) {
        this.typeIdx = kind;
        this.slot = variant;
        this.typeName = ArkGameCanvas.actorNames[this.typeIdx];
        this.scale = scale;
        // Each kind's record starts 2 bytes into actorTable and takes actorRecordSize bytes, e.g.
        // kind 3 starts at 2 + 3 * actorRecordSize.
        this.dataOffset = 2 + this.typeIdx * ArkGameCanvas.actorRecordSize;

        // The first short of the record is printed and not stored. Every read advances dataOffset
        // by 2, so the order of reads below must match the record layout.
        System.out.print(readShort() + "");
        maxHp = readShort();
        hp = maxHp;
        hpGrowth = readShort();
        maxMp = readShort();
        mp = maxMp;
        mpGrowth = readShort();
        attack = readShort();
        attackGrowth = readShort();
        defense = readShort();
        defenseGrowth = readShort();
        hit = readShort();
        hitGrowth = readShort();
        dodge = readShort();
        dodgeGrowth = readShort();
        crit = readShort();
        critGrowth = readShort();
        speed = readShort();
        speedGrowth = readShort();
        exp = readShort();
        gold = readShort();
        attackW = readShort();
        attackH = readShort();
        shadowW = readShort();
        shadowH = readShort();
        //按位设置各槽位的值
        int flags = readShort();
        // Only a positive flags value fills effectChances. The loop tests bits 0 to 6.
        if (flags > 0) {
            for (int i = 0; i < effectChances.length; i++) {
                // Bit i of the low byte sets chance i to (scale / 10 + 10) * 1000, e.g. scale
                // 20 gives 12000. When flags is 0, all chances stay 0.
                effectChances[i] = (flags & 0xff & 1 << i) == 1 << i ? (this.scale / 10 + 10) * 1000 : 0;
            }
        }
        magicAttack = readShort();
        magicAttackGrowth = readShort();
        magicDefense = readShort();
        magicDefenseGrowth = readShort();
        drawW = readShort();
        drawH = readShort();

        frameOffX = readShort();
        frameOffY = readShort();

        shadowDrawW = readShort();
        shadowDrawH = readShort();//影子
        offsetY = readShort();

        imageBase = "/" + ArkGameCanvas.actorArt[this.typeIdx];
         System.out.println("imageName=====" + imageBase);

        //按 scale 调整数值
        hp += hpGrowth * this.scale;
        maxHp = hp;
        mp += mpGrowth * this.scale;
        maxMp = mp;
        attack += attackGrowth * this.scale;
        defense += defenseGrowth * this.scale;
        hit += hitGrowth * this.scale;
        dodge += dodgeGrowth * this.scale;
        crit += critGrowth * this.scale;
        speed += speedGrowth * this.scale;

        magicAttack += magicAttackGrowth * this.scale;
        magicDefense += magicDefenseGrowth * this.scale;

        // This needs imageBase and drawW already read, and it sets isOwner for kinds 0 to 5, so it
        // must run here before drawing.
        loadImages();

        this.imageSet = new Image[1];
        imageSet[0] = ArkGameCanvas.loadImage(imageBase+".png");
        //加载动画
        animator = new FrameAnimator(GameScreen.loadSprite(imageBase+".bin", 0));

        // Kinds 0 to 5 start on sequence 2. Other kinds start at MapCharacter.baseFrame plus 3.
        if (this.typeIdx <= 5) {
            startAnimation = 2;
            this.setFrameSet(startAnimation, true);
        } else {
            startAnimation = 3;
            this.setFrameSet(MapCharacter.baseFrame + startAnimation, true);
        }

    }
    //切换动画
    public void setFrameSet(int index, boolean forceReset) {
        // A false result means the sequence was already playing, and nothing more is done either
        // way.
        if (!animator.setAnimation(index, forceReset)) {
            return;
        }
    }

    /**
     * Places the sprite at its side's base point plus the slot offsets. An owner in slot 1 lands
     * at (150, 240), and an enemy in slot 0 at (100, 150).
     */
    public void reset(int index) {
        paused = false;
        if (isOwner) {
            screenX = 130 + slotOffsetX[index];
            screenY = 220 + slotOffsetY[index] + 50;
        } else {
            screenX = 45 + slotOffsetX[index];
            screenY = 150 + slotOffsetY[index] + 50;
        }
    }

    public void paint(Graphics g) {
        // tick wraps after 10000, and blinkTick advances every third tick and wraps after 1000.
        if (tick > 10000) {
            tick = 0;
        }
        tick++;

        if (blinkTick > 1000) {
            blinkTick = 0;
        }
        if (tick % 3 == 0) {
            blinkTick++;
        }



        g.setColor(0);

        // With the abs-and-decrement at the end, a shake of 3 draws at -3, then +2, then -1, then
        // 0.
        if (shakeX % 2 == 1) {
            shakeX = -shakeX;
        }
        if (isOwner) {
            this.paintShadow(g);

            if (markerShown) {
                this.paintIdle(g);
            } else if (hitActive) {
                // The hit pose is drawn only while the canvas hitDelay is 0.
                if (GameMidlet.canvas.hitDelay == 0) {
                    this.paintHit(g);
                }

            } else {
                this.paintBody(g);
            }
           
            this.paintLabel(g);
        } else {
            this.paintShadow(g);

            // A defeated enemy is clipped shorter by drawH/5 each call for six calls. With drawH
            // 50 the heights are 50, 40, 30, 20, 10 and 0, and then introDone stops the clipping.
            if (!introDone && hp <= 0) {
                g.setClip(screenX + shakeX + frameOffX, screenY - drawH + frameOffY, drawW, drawH - introStep * (drawH / 5));

                if (introStep < 5) {
                    introStep++;
                } else {
                    introDone = true;
                }
            }
            this.paintBody(g);
            // paintBody and the shrink clip change the clip, so it is restored to the full screen
            // for later drawing.
            g.setClip(0, 0, ArkGameCanvas.screenWidth, ArkGameCanvas.screenHeight);
        }

        if (Math.abs(shakeX) > 0) {
            shakeX = Math.abs(shakeX);
            shakeX--;
        }


    }

    public void loadImages() {

        // Kinds above 5 use one strip image, so frameCount is strip width over drawW; a 240-wide
        // strip with drawW 60 gives 4. Kinds 0 to 5 fill slots 0, 2 and 3 of frames, and isOwner
        // is set only if no load throws.
        if (typeIdx > 5) {
            fullImage = ArkGameCanvas.loadImage(imageBase+".png");
            frameCount = fullImage.getWidth() / drawW;
        } else {
            frames = new Image[4];
            try {
                switch (typeIdx) {
                    case 0:
                        frames[0] = ArkGameCanvas.loadImage("/zd1.png");
                        frames[2] = ArkGameCanvas.loadImage("/zd3.png");
                        frames[3] = ArkGameCanvas.loadImage("/zd4.png");
                        break;
                    case 1:
                        frames[0] = ArkGameCanvas.loadImage("/zd5.png");
                        frames[2] = ArkGameCanvas.loadImage("/zd7.png");
                        frames[3] = ArkGameCanvas.loadImage("/zd8.png");
                        break;
                    case 2:
                        frames[0] = ArkGameCanvas.loadImage("/zd9.png");
                        frames[2] = ArkGameCanvas.loadImage("/zd11.png");
                        frames[3] = ArkGameCanvas.loadImage("/zd12.png");
                        break;
                    case 3:
                        frames[0] = ArkGameCanvas.loadImage("/zd13.png");
                        frames[2] = ArkGameCanvas.loadImage("/zd15.png");
                        frames[3] = ArkGameCanvas.loadImage("/zd16.png");
                        break;
                    case 4:
                        frames[0] = ArkGameCanvas.loadImage("/zd17.png");
                        frames[2] = ArkGameCanvas.loadImage("/zd19.png");
                        frames[3] = ArkGameCanvas.loadImage("/zd20.png");
                        break;
                    case 5:
                        frames[0] = ArkGameCanvas.loadImage("/zd21.png");
                        frames[2] = ArkGameCanvas.loadImage("/zd23.png");
                        frames[3] = ArkGameCanvas.loadImage("/zd24.png");
                        break;

                }
                this.isOwner = true;
            } catch (Exception e) {
            }
        }
    }

    public void setAttackScale(int scaleX, int scaleY) {
        attackScaleX = scaleX;
        attackScaleY = scaleY;
    }

    public void updateFrame(int speed) {
        System.out.println("fffff=" + speed);
        // animTick cycles 0 to 25. The slide is (animTick-2) times the attack scale over 14 for
        // owners or 13 for enemies. With animTick 9 and attackScaleX 28 an owner slides 14, and
        // ticks 0 and 1 give a negative slide.
        if (animTick < 25) {
            animTick++;
        } else {
            animTick = 0;
        }
        if (isOwner) {
            slideX = (animTick - 2) * attackScaleX / 14;
            slideY = (animTick - 2) * attackScaleY / 14;
        } else {
            slideX = (animTick - 2) * attackScaleX / 13;
            slideY = 0;
        }
    }

    //按 animTick 分段绘制攻击动作
    public void paintAttack(Graphics g) {

        // Owner attack phases by animTick: 1 to 9 lunge with ACTION_3 and remember the slide, 10
        // to 14 hold that offset with ACTION_4, and 15 to 24 pull back by three times the
        // remembered offset with ACTION_5. Any other value plays ACTION_6, raises
        // GameScreen.attackFinished and rewinds animTick.
        if (isOwner) {
            if (markerShown) {
                this.paintIdle(g);
            } else if (animTick > 0 && animTick < 10) {
                setFrameSet(MapCharacter.ACTION_3, false);
                g.setClip(0, 0, ArkGameCanvas.screenWidth, ArkGameCanvas.screenHeight);
                animator.draw(imageSet, screenX - frameOffX - slideX + shakeX, screenY - frames[0].getHeight() + frameOffY - slideY);
                lastSlideX = slideX;
                lastSlideY = slideY;
            }
            else if (animTick >= 10 && animTick < 15) {
                setFrameSet(MapCharacter.ACTION_4, false);
                g.setClip(0, 0, ArkGameCanvas.screenWidth, ArkGameCanvas.screenHeight);
                animator.draw(imageSet, screenX - frameOffX - lastSlideX + shakeX, screenY - frames[0].getHeight() + frameOffY - lastSlideY);
            } else if (animTick >= 15 && animTick < 25) {
                setFrameSet(MapCharacter.ACTION_5, false);
                g.setClip(0, 0, ArkGameCanvas.screenWidth, ArkGameCanvas.screenHeight);
                animator.draw(imageSet, screenX - frameOffX + slideX + shakeX - (lastSlideX*3), screenY - frames[0].getHeight() + frameOffY - (lastSlideY*3) + slideY);

            }
            else {
                setFrameSet(MapCharacter.ACTION_6, false);
                g.setClip(0, 0, ArkGameCanvas.screenWidth, ArkGameCanvas.screenHeight);
                animator.draw(imageSet, screenX - frameOffX + slideX + shakeX, screenY - frames[0].getHeight() + frameOffY + slideY);
                GameScreen.attackFinished = true;
                animTick = 0;     //  动画状态还原
            }
        } else {
            // An enemy attack is a single ACTION_4 pose sliding sideways with its shadow.
            g.fillArc(screenX + shakeX + slideX, screenY - shadowAlpha, shadowDrawW, shadowDrawH, 0, 360);
            setFrameSet(MapCharacter.ACTION_4, false);
            g.setClip(0, 0, ArkGameCanvas.screenWidth, ArkGameCanvas.screenHeight);
            animator.draw(imageSet, screenX + frameOffX + slideX + shakeX, screenY - drawH + frameOffY);
        }
    }

    public void paintIdle(Graphics g) {
        if (isOwner) {
            animator.draw(imageSet, screenX - frameOffX + shakeX, screenY - frames[0].getHeight() + frameOffY);
            g.setClip(0, 0, ArkGameCanvas.screenWidth, ArkGameCanvas.screenHeight);
        } else {
            this.paintBody(g);
        }
    }

    public void paintHit(Graphics g) {

        if (paused) {
            return;
        }

        if (isOwner) {
            animator.draw(imageSet, screenX - frameOffX + shakeX, screenY - frames[0].getHeight() + frameOffY);
        } else {
            this.paintBody(g);
        }
    }

    public void paintBody(Graphics g) {
        // Reselecting the current sequence without force only rewinds it once finished, so the
        // body animation loops.
        animator.setAnimation(this.animator.animIndex, false);

        if (isOwner) {
            try {
                animator.draw(imageSet, screenX - frameOffX + shakeX, screenY - frames[0].getHeight() + frameOffY);
            } catch (Exception e) {
            }

            // the frame just drawn left its clip; the marker stands above it
            g.setClip(0, 0, ArkGameCanvas.screenWidth, ArkGameCanvas.screenHeight);
            // The marker goes above the roles entry whose typeIdx matches this sprite. A
            // targetIndex outside 0 to 2 falls back to 0, and the position mixes the target's
            // coordinates with this sprite's frame offsets.
            if (GameScreen.showTarget) {
                int index = GameScreen.targetIndex;
                if (index < 0 || index >= 3) {
                    index = 0;
                }
                if (typeIdx == GameScreen.roles[index].typeIdx) { // 在选中的目标上方画标记
                    ArkGameCanvas.drawSprite(g, markerImage, GameScreen.roles[index].screenX - frameOffX-3,
                            GameScreen.roles[index].screenY - GameScreen.roles[index].frames[0].getHeight() 
                                + frameOffY-10);
                }
            }
        } else {
            // Enemies drawn here always switch to ACTION_3.
            this.setFrameSet(MapCharacter.ACTION_3, false);

            animator.draw(imageSet, screenX + shakeX + frameOffX, screenY - drawH + frameOffY);

        }

        g.setClip(0, 0, ArkGameCanvas.screenWidth, ArkGameCanvas.screenHeight);
    }

    public void paintShadow(Graphics g) {
        g.fillArc(screenX + shakeX, screenY - shadowAlpha, shadowDrawW, shadowDrawH, 0, 360);
    }

    public void paintLabel(Graphics g) {

        if (!showLabel) {
            return;
        }

        // labelTick wraps after 1000, and the label bobs down by (labelTick % 3) * 2, that is 0, 2
        // or 4 pixels.
        labelTick++;
        if (labelTick > 1000) {
            labelTick = 0;
        }

        ArkGameCanvas.drawSprite(g, GameScreen.labelImage, screenX - frameOffX + drawW / 2 - labelOffset, screenY - drawH - labelRise - 2 + ((labelTick % 3) * 2));
    }

    public void shiftBy(int delta) {
        // A new shake starts only when shakeX is not positive, so a running shake is not
        // restarted.
        if (shakeX <= 0) {
            shakeX = delta;
        }
    }

    public void showMarker(int delay) {

        // markerImage is static, so showing or hiding a marker on one sprite changes it for every
        // sprite.
        markerImage = GameScreen.imageCache.getImage(spriteKey);

        tick = 0;
        markerShown = true;
    }

    public void hideMarker() {
        markerImage = null;
        markerShown = false;
        System.gc();

        shadowAlpha = 0;
    }

    /**
     * Reads an unsigned big-endian 16-bit value. Bytes 0x01 and 0x2C give 300, and results range
     * from 0 to 65535.
     */
    public int readShort() {
        byte highByte = ArkGameCanvas.actorTable[dataOffset];
        dataOffset++;
        byte lowByte = ArkGameCanvas.actorTable[dataOffset];
        dataOffset++;

        return (highByte & 0xff) << 8 | (lowByte & 0xff);
    }
}
