/**
 * Holds the game's fixed text tables (credits, help, menus, shop and item lists, stat and slot
 * labels) and two battle routines that work only through GameScreen's static fields.
 * applyItemEffect turns a skill or item record into HP and MP deltas, status entries and the short
 * strings shown over each combatant. applyBattleRound resolves one plain attack for either side,
 * rolling hit, crit and extra effects in a fixed order. Neither routine returns anything. The
 * caller sets useType, target, the turn flags, roleIdx, enemyIdx and dataSource first, then reads
 * the deltas, texts and flags these methods leave behind.
 */
public class BattleEffects {
    /**
     * Credits entries, one element per credit heading; each element puts the heading and the names
     * after it on separate lines with an embedded newline.
     */
    static String[] staffCredits = { "策划：\n 王一", "脚本：\n王一",
            "技术支持：\n陈二", "美术：\n赵三  孙四  周五",
            "原画&插画：\n孙四" };
    /**
     * Ending narrative kept as one long string with no embedded newline, unlike helpText and
     * aboutText, which carry their own line breaks.
     */
    static String storyEnding = "打败了恐怖的妖怪三人组之后，成功地救下了赵云将军，但孙妹妹却受了很重的伤．．．，在诸葛亮和赵云的护送下，众人回到了濮阳城．．．．．．在之后的旅途中，甄梵还会遇到哪些三国时期的名人名将和美女呢？赵云将军为了能见到刘备，不顾自己的生命安危，他真的能如愿见到吗？诸葛亮回城之后好像并没有和甄梵一起，而是去找他心中的ＭＭ了？甄梵到底什么时候才能找到自己的姐姐甄宓呢？回到现代的方法到底在什么呢？在晶灵山洞里遇到的神女所说的邪恶的根源到底在哪里呢？敬请期待《三国幻想》下部，精彩内容！";
    /**
     * Help screen text with blank lines before and after, a controls section, then ten numbered
     * tips written with full-width digits; tips 8 and 9 describe the nine-per-slot bag limit and
     * the nine-at-a-time storage transfer.
     */
    static String helpText = " \n\n帮助： \n人物行动：\n方向键／２键、４键、６键、８键为控制角色移动\n确定键／５键为确认进入\n左软键为打开游戏菜单（根据机型不同）\n右软键返回上级界面（根据机型不同）\n \n \n小提示：\n１．开始时所有的物品都在仓库中放置。 \n２．田地除了第一次播种，其他的时候需要先锄地。请注意啊～！\n３．播种后，到收割前，每天都需要浇水，否则作物将不再生长。\n４．如果养了牲口，则需要每天喂草。\n５．喂食草料的位置在牧场上方的中间。对着草垛按确认键。\n６．如果不喂草，则牲口不会出产物品。 \n７．想要钓鱼，则只能在牧场的养鱼池中钓。\n８．由于负重的原因，潘达达背包中每格只能放置9个物品。\n９．在仓库中放置物品，每次固定都是9个，不足九个就一次全部拿出来，多余九个，每次就只拿九个。\n １０．收获农作物的时候，需要空手收集。如果不是空手就无法收集物品\n \n\n\n\n\n";
    /**
     * About screen block of publisher, support hours and contact lines, separated by embedded
     * newlines and padded with trailing blank lines.
     */
    static String aboutText = "关于：\n \n星河互娱发行\n客服电话：\n02-00000000 \n服务时间：\n上班日10:00~19:00 \n客服信箱：\nsupport@publisher.example\n http://www.publisher.example\n\n\n版本：1.01\n\n\n";
    /**
     * Six playable character names; mainHeroNames below repeats the first three of these in the
     * same order.
     */
    static String[] heroNames = { "公孙牧云", "欧铸", "玄绛", "苏箫", "白玥彤", "逄甲兽" };
    static String[] mainHeroNames = { "公孙牧云", "欧铸", "玄绛" };
    /**
     * Six battle command labels in a fixed order, so a selection index into this array names the
     * command the player picked.
     */
    static String[] battleCommands = { "攻击", "法术", "防御", "物品", "逃跑", "商店" };
    /**
     * Six bonus entries, each padded with four leading spaces; their order follows the six advert
     * texts below, from the gold aid at index 0 to the fishing hook at index 5.
     */
    static String[] bonusOptions = { "    黄金援助", "    幸运宝箱", "    亲善大使", "    财运亨通", "    丰饶之地", "    黄金鱼钩" };
    static String pendingText = "";
    static String lastMessage = "";
    static String statusText = "";
    static String infoText = "";
    static int selectedIndex = 0;
    static int turnCount = 0;
    static String hintText = "";
    static String resultText = "";
    /**
     * Advert text for the gold aid bonus; it and the five texts after it each begin with leading
     * spaces and share the same structure of effect, cost line and contact line.
     */
    static String phoneAdText = "    还为金币不足而烦恼吗！？获得 10000 金币的援助，只需1条短信，每条2元，不含通信费，让潘达达的农场生活更加滋润吧！客服电话：010-00000000";
    static String lotteryAdText = "     随机彩礼，能够随机获得任意物品 50 个，只需1条短信，每条2元，不含通信费，这个宝箱里到底是什么呢？真想知道啊！！！客服电话：010-00000000";
    static String friendlyAdText = "     和村民交流会获得 2 倍的好感，只需1条短信，每条2元，不含通信费，不论是谁都喜欢我，我就是亲善大使！客服电话：010-00000000 ";
    static String tradeAdText = "     只要卖东西就能获得 2 倍的金钱，只需1条短信，每条2元，不含通信费，这就是财运亨通！客服电话：010-00000000";
    static String harvestAdText = "     潘达达收获时能够收获 2 倍的物品，只需1条短信，每条2元，不含通信费，在我的农场，不论是作物，还是牲畜都能够双倍收获，这里就是丰饶之地！客服电话：010-00000000";
    static String fishingAdText = "     获得百分百的上钩几率，只需1条短信，每条2元，不含通信费，只要是河里的东西，我都能钓上来，我就是钓鱼之神！！客服电话：010-00000000   ";
    /**
     * Status template for a one-message send, with the sent count at zero and the next message at
     * one, split over lines by embedded newlines.
     */
    static String smsSendStatus = "共需发送1条短信。\n已成功发送0条。\n将要发送第1条，点击“点播”继续。客服电话：010-00000000\n";
    static String smsSuccessText = "信息发送成功！请保存游戏以保证购买项目生效!\n";
    static String outputBuffer = "";
    // 游戏中常用的文本
    static final String hintPrefix = "提示:\n";
    static final String notEnoughMoney = "金钱不足！";
    static final String dodgeText = "闪开";
    /**
     * Ends with a minus sign so a number can be appended straight after it; poisonLabel + 12 gives
     * 中毒:-12.
     */
    static final String poisonLabel = "中毒:-";
    /**
     * Ends with a plus sign for the same reason; lifeLabel + 40 gives 生命:+40, and magicLabel works
     * the same way for magic points.
     */
    static final String lifeLabel = "生命:+";
    static final String magicLabel = "法术:+";
    /**
     * Victory, loot and level-up headers end in a newline so the list of gains can follow on the
     * next lines.
     */
    static final String victoryHeader = "战斗胜利：\n";
    static final String expLabel = "经验";
    static final String lootHeader = "战利品：\n";
    static final String goldGainLabel = "得到金币：";
    static final String levelUpLabel = "升级至：";
    static final String roleLevelUpHeader = "角色升级：\n";
    /**
     * Defeat text shown as one string with its own line break between the heading and the line
     * saying the party was wiped out.
     */
    static final String battleEndText = "战斗结束：\n 队伍全灭。";
    // 主管理菜单中的按钮
    static final String[] mainMenuItems = { "状态", "背包", "合成", "任务", "系统", "6", "7", "8" };
    // 战斗中的模式
    static final String[] battleModeItems = { "自动战斗", "自己战斗" };
    /**
     * Differs from returnMenuItems only at index 0, where this one reads game settings and the
     * other reads return to game; indices 1 to 4 match.
     */
    static final String[] gameMenuItems = { "游戏设置", "保存游戏", "继续上次", "游戏帮助", "返回主菜单" };
    static final String[] returnMenuItems = { "返回游戏", "保存游戏", "继续上次", "游戏帮助", "返回主菜单" };
    /**
     * Settings labels: four colour channel labels (transparency, red, green, blue), then volume,
     * then the restore-defaults entry at index 5.
     */
    static final String[] colorLabels = { "透明：", "红：", "绿：", "蓝：", "音量：", "恢复默认值" };
    /**
     * Five save slot names; index i labels the i-th slot in order.
     */
    static final String[] saveSlots = { "存档一", "存档二", "存档三", "存档四", "存档五" };
    /**
     * Index 0 is yes and index 1 is no.
     */
    static final String[] yesNoOptions = { "是", "否" };
    static final String[] noMoneyItems = { "钱不够" };
    // 各种菜单项
    static final String[] itemActions = { "使用", "丢弃", "返回" };
    /**
     * Same shape as itemActions, with the inlay action in place of use at index 0.
     */
    static final String[] gemActions = { "镶嵌", "丢弃", "返回" };
    static final String[] discardActions = { "丢弃", "返回" };
    static final String[] forgetActions = { "遗忘", "返回" };
    /**
     * Shop screen labels; colonSeparator is the full-width colon, so ownedGoldLabel +
     * colonSeparator + 500 reads 拥有金币：500.
     */
    static final String itemBuyText = "物品购入";
    static final String obtainedLabel = "得到：";
    static final String ownedGoldLabel = "拥有金币";
    static final String colonSeparator = "：";
    static final String ownedCountLabel = "拥有数量";
    static final String itemSellText = "物品售出";
    /**
     * Message for when the player has nothing to sell or give.
     */
    static final String noSellableText = "你身上没有东西可以出售（赠送）。";
    // 角色属性列表
    static final String lifeStat = "生命";
    static final String magicStat = "法术";
    static final String attackStat = "攻击";
    static final String defenseStat = "防御";
    static final String agilityStat = "敏捷";
    static final String hitStat = "命中";
    static final String evadeStat = "闪避";
    static final String critStat = "暴击";
    static final String levelStat = "等级";
    // 装备位置
    static final String weaponSlot = "武器";
    static final String hatSlot = "帽子";
    static final String clothesSlot = "衣服";
    static final String pantsSlot = "裤子";
    static final String shoesSlot = "鞋子";
    static final String glovesSlot = "手套";
    static final String accessorySlot = "手饰";
    static final String pendantSlot = "挂饰";
    static final String unequippedLabel = "未装备";
    static final String bagFullText = "背包已满无法拾取";
    // 各种背包的名称
    static final String[] bagNames = { "道具包", "装备包", "材料包", "宝石包" };
    // 各种使用魔法后反馈的提示信息
    static final String magicOnlyInBattleText = "战斗中使用的法术,不能在这里使用！";
    static final String lifeFullText = "主角的生命是满的，不需要使用！";
    static final String notDeadText = "主角没有死亡，不需要使用！";
    static final String deadCannotUseMagicText = "死亡的主角不能使用法术！";
    static final String chosenDeadText = "选择的主角已经死亡,不能在这里使用！";
    static final String noLifeText = "生命不足，无法使用此技能！";
    static final String noMagicText = "法术不足，无法使用此技能！";
    static final String noGoldSkillText = "金币不足，无法使用此技能！";
    static final String battleOnlyText = "该法术只能在战斗中使用。";
    static final String useSuccessText = "使用成功";
    static final String noEquipmentText = "当前背包中没有可用装备！";
    /**
     * Single-element arrays, the same shape as noMoneyItems, so they can go wherever a one-entry
     * list of lines is taken.
     */
    static final String[] composeSuccessText = { "合成成功" };
    static final String[] noMaterialText = { "材料不足" };
    // 商店
    static final String[] shopMenuItems = {
            "商店", "换取10000金币", "莲花宝典", "双倍经验", "无字天书上册", "无字天书下册", "购买钥匙", "游戏说明"
    };
    /**
     * Description per shop entry; index 2 says all party members gain five levels, and index 5
     * says the level cap rises from 15 to 99.
     */
    static final String[] shopDescriptions = {
            "购买药品",
            "获得金钱一万，让接下来的旅程更加舒服、更加精彩！",
            "可使队伍中的所有角色等级立即提升5级。",
            "可以在战斗中获取双倍经验",
            "此书可掌控所有旅程；您可以自由的存档了",
            "学习此书此书可打破人体的极限，使人不再受到等级上限的困扰。普通限到15级，学习此书后可达99级。（莲花宝典也具有此功能）",
            "购买钥匙",
            "无偿的帮助说明"
    };
    /**
     * Six help topics; skillDescriptions has six entries in the same order, one per topic.
     */
    static final String[] skillMenuItems = { "技能升级", "战斗中技能后的数字", "菜单中技能档中的数字", "合成物品", "已装备物品镶嵌宝石", "隐藏洞穴" };

    /**
     * Topic texts; index 0 says every skill levels up after 30 uses, and index 3 describes the
     * roll shown when combining items.
     */
    static final String[] skillDescriptions = { "所有技能每使用30次就可以升一级", "当前法术的级别／使用过多少次／当前级别的法术所消耗的法力值", "当前法术的级别／使用过多少次／共需要多少次才能升级", "合成物品时会出现滚轮，此时再一次按确认键，就会出现结果。你这次合成是获得了两倍的物品还是合成失败？", "已装备物品镶嵌宝石，需要将装备的物品<卸下>之后再按上面的步骤镶嵌，然后再装备上", "隐藏洞穴中的宝物是惊喜、是考验啊～！所以大家要在一次尝试中完成啊～！！机会可能仅有一次啊～！" };
    // 道具
    static final String[] potionItems = { "回天散    1500", "逍遥散    1500", "祛毒散    100", "清神散    100", "十全散    2500", "回天散    5000" };
    static final int[] itemIds = { 19, 24, 21, 23, 18, 20 };
    // 钥匙
    static final String[] keyItems = { "铜色钥匙     800", "银色钥匙    2500", "金色钥匙    5000" };
    static final int[] keyItemIds = { 120, 121, 122 };

    /**
     * Only kind 0 runs the switch that computes deltas and statuses from useType and target. Any
     * other kind goes straight to the text-building part, which formats whatever hpChange,
     * mpChange, roleHpDelta and roleMpDelta already hold. Two values are read from dataSource
     * through readMapShortB, with indices 4 and 5: the first drives HP or the first stat, the
     * second drives MP or the second stat. This method never clears hpChange or mpChange, so
     * entries it does not write keep what applyBattleRound or an earlier call left.
     */
    static void applyItemEffect(int kind) {
        // Clears the three miss flags that the text-building part checks; three fixed slots are
        // assumed on each side.
        GameScreen.missed[0] = GameScreen.missed[1] = GameScreen.missed[2] = false;
        // New arrays on each call, so strings from the previous effect are discarded rather than
        // appended to.
        GameScreen.hpTexts = new String[3];
        GameScreen.mpTexts = new String[3];
        // Each entry is set to an empty string because later steps use +=; starting from null
        // would make Java produce text such as null攻击提升.
        for (int i = 0; i < GameScreen.hpTexts.length; i++) {
            GameScreen.hpTexts[i] = "";
            GameScreen.mpTexts[i] = "";
        }
        if (kind == 0) {
            // Debug output of the selected useType and target to standard output; it has no effect
            // on the result.
            System.out.println("createdrugHp====Game.usemigictype=" + GameScreen.useType);
            System.out.println("createdrugHp====Game.usemigicmubiao=" + GameScreen.target);
            // useType picks the effect family: 0 flat deltas, 1 revive plus deltas, 2 deltas
            // scaled by a base stat, 3 to 5 stat buffs or debuffs, 6 cure or poison, 7 wake or
            // stun, and 10 only together with target 9. Any other value does nothing here.
            switch (GameScreen.useType) {
                // Flat values: the two numbers read from dataSource are stored as they are, with
                // no scaling.
                case 0:
                    // 目标
                    if (GameScreen.target == 0 || GameScreen.target == 2) {
                        // 我方
                        if (GameScreen.isRoleTurn) {
                            // On the party's turn the result goes into hpChange and mpChange at
                            // roleIdx; targets 0 and 2 share this path in this case.
                            GameScreen.hpChange[GameScreen.roleIdx] = ArkGameCanvas.readMapShortB(GameScreen.dataSource, 4);
                            GameScreen.mpChange[GameScreen.roleIdx] = ArkGameCanvas.readMapShortB(GameScreen.dataSource, 5);
                        } else if (GameScreen.isEnemyTurn) {
                            // 敌方
                            GameScreen.roleHpDelta[GameScreen.roles[GameScreen.enemyIdx].slot] = ArkGameCanvas
                                    .readMapShortB(GameScreen.dataSource, 4);
                            GameScreen.roleMpDelta[GameScreen.roles[GameScreen.enemyIdx].slot] = ArkGameCanvas
                                    .readMapShortB(GameScreen.dataSource, 5);
                        }
                    }
                    if (GameScreen.target == 1) {
                        // 己方全体
                        if (GameScreen.isRoleTurn) {
                            // Every party member gets the same pair of values; nothing here checks
                            // whether a member is dead.
                            for (int i = 0; i < GameScreen.roles.length; i++) {
                                GameScreen.hpChange[i] = ArkGameCanvas.readMapShortB(GameScreen.dataSource, 4);
                                GameScreen.mpChange[i] = ArkGameCanvas.readMapShortB(GameScreen.dataSource, 5);
                            }
                        } else if (GameScreen.isEnemyTurn) {
                            // 敌方全体
                            for (int i = 0; i < GameScreen.enemies.length; i++) {
                                GameScreen.roleHpDelta[GameScreen.roles[i].slot] = ArkGameCanvas
                                        .readMapShortB(GameScreen.dataSource, 4);
                                GameScreen.roleMpDelta[GameScreen.roles[i].slot] = ArkGameCanvas
                                        .readMapShortB(GameScreen.dataSource, 5);
                            }
                        }
                    }
                    // Target 3 on the party's turn fills hpChange for each enemy index; on the
                    // enemy's turn it fills the deltas for each role's slot.
                    if (GameScreen.target == 3) {
                        if (GameScreen.isRoleTurn) {
                            for (int i = 0; i < GameScreen.enemies.length; i++) {
                                GameScreen.hpChange[i] = ArkGameCanvas.readMapShortB(GameScreen.dataSource, 4);
                                GameScreen.mpChange[i] = ArkGameCanvas.readMapShortB(GameScreen.dataSource, 5);
                            }
                        } else if (GameScreen.isEnemyTurn) {
                            for (int i = 0; i < GameScreen.roles.length; i++) {
                                GameScreen.roleHpDelta[GameScreen.roles[i].slot] = ArkGameCanvas
                                        .readMapShortB(GameScreen.dataSource, 4);
                                GameScreen.roleMpDelta[GameScreen.roles[i].slot] = ArkGameCanvas
                                        .readMapShortB(GameScreen.dataSource, 5);
                            }
                        }
                    }
                    break;
                // Revival: a dead member is brought back before the HP and MP deltas are applied,
                // and the deltas are applied whether or not anyone was revived.
                case 1:
                    if (GameScreen.target == 0) {
                        // deadFlags is keyed by the role's typeIdx, not by its slot or its
                        // position in roles.
                        if (GameScreen.deadFlags[GameScreen.roles[GameScreen.roleIdx].typeIdx]) {
                            // Assigns instead of appending, so the revive label replaces anything
                            // already in that slot's text.
                            GameScreen.hpTexts[GameScreen.roles[GameScreen.roleIdx].slot] = "复活";
                            // 动作图片，重新加载方式
                            GameScreen.roles[GameScreen.roleIdx].cachedImage = null;
                            System.gc();
                            if (GameScreen.roles[GameScreen.roleIdx].typeIdx == 0) {
                                // Frame 3 is reloaded from a file chosen by typeIdx: 0 gives
                                // /zd4.png, and each later type adds 4 to the number, so typeIdx 2
                                // gives /zd12.png. A typeIdx outside 0 to 5 leaves frames[3]
                                // unchanged.
                                GameScreen.roles[GameScreen.roleIdx].frames[3] = ArkGameCanvas.loadImage("/zd4.png");
                            } else if (GameScreen.roles[GameScreen.roleIdx].typeIdx == 1) {
                                GameScreen.roles[GameScreen.roleIdx].frames[3] = ArkGameCanvas.loadImage("/zd8.png");
                            } else if (GameScreen.roles[GameScreen.roleIdx].typeIdx == 2) {
                                GameScreen.roles[GameScreen.roleIdx].frames[3] = ArkGameCanvas.loadImage("/zd12.png");
                            } else if (GameScreen.roles[GameScreen.roleIdx].typeIdx == 3) {
                                GameScreen.roles[GameScreen.roleIdx].frames[3] = ArkGameCanvas.loadImage("/zd16.png");
                            } else if (GameScreen.roles[GameScreen.roleIdx].typeIdx == 4) {
                                GameScreen.roles[GameScreen.roleIdx].frames[3] = ArkGameCanvas.loadImage("/zd20.png");
                            } else if (GameScreen.roles[GameScreen.roleIdx].typeIdx == 5) {
                                GameScreen.roles[GameScreen.roleIdx].frames[3] = ArkGameCanvas.loadImage("/zd24.png");
                            }
                            // The dead flag is cleared before the turn order is rebuilt; in the
                            // other order the revived member would be left out of the new order.
                            GameScreen.reviveCount[GameScreen.roleIdx] = 0;
                            GameScreen.deadFlags[GameScreen.roles[GameScreen.roleIdx].typeIdx] = false;
                            // 刷新角色战斗顺序
                            int _live_count = 0;
                            for (int i = 0; i < GameScreen.roles.length; i++) {
                                GameScreen.turnOrder[i + 1] = -1;
                                // 不是濒死的才是可以行动的
                                if (!GameScreen.deadFlags[GameScreen.roles[i].typeIdx]) {
                                    _live_count++;
                                }
                            }
                            GameScreen.turnOrder[0] = _live_count;
                            int _idx = 1;
                            for (int i = 0; i < GameScreen.roles.length; i++) {
                                if (!GameScreen.deadFlags[GameScreen.roles[i].typeIdx]) {
                                    GameScreen.turnOrder[_idx++] = i;
                                }
                            }
                        }
                        // These deltas are applied to roleIdx after any revival, so a revived
                        // member also gets the healing values.
                        GameScreen.hpChange[GameScreen.roleIdx] = ArkGameCanvas.readMapShortB(GameScreen.dataSource, 4);
                        GameScreen.mpChange[GameScreen.roleIdx] = ArkGameCanvas.readMapShortB(GameScreen.dataSource, 5);
                    }
                    // Each dead member is revived in turn, and the turn order is rebuilt after
                    // each revival; after the loop it reflects every member brought back.
                    if (GameScreen.target == 1) {
                        for (int i = 0; i < GameScreen.roles.length; i++) {
                            if (GameScreen.deadFlags[GameScreen.roles[i].typeIdx]) {
                                GameScreen.hpTexts[GameScreen.roles[i].slot] = "复活";
                                GameScreen.reviveCount[i] = 0;
                                // 动作图片，重新加载方式
                                GameScreen.roles[i].cachedImage = null;
                                System.gc();
                                if (GameScreen.roles[i].typeIdx == 0) {
                                    GameScreen.roles[i].frames[3] = ArkGameCanvas.loadImage("/zd4.png");
                                } else if (GameScreen.roles[i].typeIdx == 1) {
                                    GameScreen.roles[i].frames[3] = ArkGameCanvas.loadImage("/zd8.png");
                                } else if (GameScreen.roles[i].typeIdx == 2) {
                                    GameScreen.roles[i].frames[3] = ArkGameCanvas.loadImage("/zd12.png");
                                } else if (GameScreen.roles[i].typeIdx == 3) {
                                    GameScreen.roles[i].frames[3] = ArkGameCanvas.loadImage("/zd16.png");
                                } else if (GameScreen.roles[i].typeIdx == 4) {
                                    GameScreen.roles[i].frames[3] = ArkGameCanvas.loadImage("/zd20.png");
                                } else if (GameScreen.roles[i].typeIdx == 5) {
                                    GameScreen.roles[i].frames[3] = ArkGameCanvas.loadImage("/zd24.png");
                                }
                                GameScreen.deadFlags[GameScreen.roles[i].typeIdx] = false;
                                // 刷新角色战斗顺序
                                int _live_count = 0;
                                for (int j = 0; j < GameScreen.roles.length; j++) {
                                    GameScreen.turnOrder[j + 1] = -1;
                                    // 不是濒死的才是可以行动的
                                    if (!GameScreen.deadFlags[GameScreen.roles[j].typeIdx]) {
                                        _live_count++;
                                    }
                                }
                                GameScreen.turnOrder[0] = _live_count;
                                int _idx = 1;
                                for (int j = 0; j < GameScreen.roles.length; j++) {
                                    if (!GameScreen.deadFlags[GameScreen.roles[j].typeIdx]) {
                                        GameScreen.turnOrder[_idx++] = j;
                                    }
                                }
                            }
                            // Every member gets the deltas, revived or not.
                            GameScreen.hpChange[i] = ArkGameCanvas.readMapShortB(GameScreen.dataSource, 4);
                            GameScreen.mpChange[i] = ArkGameCanvas.readMapShortB(GameScreen.dataSource, 5);
                        }
                    }
                    break;
                // Scaled values: each delta is a base stat times the read value divided by 10000.
                // An hpBase of 800 and a read value of 2500 give 800 * 2500 / 10000 = 200. Integer
                // division drops any remainder, so a base of 800 and a value of 1 give 0. The
                // multiplication happens before the division, so the product must fit in an int.
                case 2:
                    if (GameScreen.target == 0 || GameScreen.target == 2) {
                        System.out.println("Game.is_role_use_magic_next=" + GameScreen.isRoleTurn);
                        if (GameScreen.isRoleTurn) {
                            // On the party's turn the base is hpBase or mpBase for the type of
                            // roles[roleIdx].
                            GameScreen.hpChange[GameScreen.roleIdx] = GameScreen.hpBase[GameScreen.roles[GameScreen.roleIdx].typeIdx]
                                    * ArkGameCanvas.readMapShortB(GameScreen.dataSource, 4) / 10000;
                            GameScreen.mpChange[GameScreen.roleIdx] = GameScreen.mpBase[GameScreen.roles[GameScreen.roleIdx].typeIdx]
                                    * ArkGameCanvas.readMapShortB(GameScreen.dataSource, 5) / 10000;
                        } else if (GameScreen.isEnemyTurn) {
                            // 敌方
                            GameScreen.roleHpDelta[GameScreen.roles[GameScreen.enemyIdx].slot] = GameScreen.enemies[GameScreen.enemyIdx].intellectBase
                                    * ArkGameCanvas.readMapShortB(GameScreen.dataSource, 4) / 10000;

                            // On the enemy's turn the scale bases are the enemy's intellectBase
                            // and vitalityBase rather than the target's own base stats.
                            GameScreen.roleMpDelta[GameScreen.roles[GameScreen.enemyIdx].slot] = GameScreen.enemies[GameScreen.enemyIdx].vitalityBase
                                    * ArkGameCanvas.readMapShortB(GameScreen.dataSource, 5) / 10000;
                        }
                    }
                    // For the whole party each member is scaled by its own type's hpBase and
                    // mpBase, so members get different amounts from the same read values.
                    if (GameScreen.target == 1) {
                        // 己方全体
                        if (GameScreen.isRoleTurn) {
                            for (int i = 0; i < GameScreen.roles.length; i++) {
                                GameScreen.hpChange[i] = GameScreen.hpBase[GameScreen.roles[i].typeIdx]
                                        * ArkGameCanvas.readMapShortB(GameScreen.dataSource, 4) / 10000;
                                GameScreen.mpChange[i] = GameScreen.mpBase[GameScreen.roles[i].typeIdx]
                                        * ArkGameCanvas.readMapShortB(GameScreen.dataSource, 5) / 10000;
                            }
                        } else if (GameScreen.isEnemyTurn) {
                            // 敌方全体
                            for (int i = 0; i < GameScreen.enemies.length; i++) {
                                GameScreen.roleHpDelta[GameScreen.roles[i].slot] = GameScreen.enemies[i].intellectBase
                                        * ArkGameCanvas.readMapShortB(GameScreen.dataSource, 4) / 10000;
                                GameScreen.roleMpDelta[GameScreen.roles[i].slot] = GameScreen.enemies[i].vitalityBase
                                        * ArkGameCanvas.readMapShortB(GameScreen.dataSource, 5) / 10000;
                            }
                        }
                    }
                    // Target 3 swaps the bases: on the party's turn each enemy is scaled by its
                    // intellectBase and vitalityBase, and on the enemy's turn each role is scaled
                    // by its type's hpBase and mpBase.
                    if (GameScreen.target == 3) {
                        if (GameScreen.isRoleTurn) {
                            for (int i = 0; i < GameScreen.enemies.length; i++) {
                                GameScreen.hpChange[i] = GameScreen.enemies[i].intellectBase
                                        * ArkGameCanvas.readMapShortB(GameScreen.dataSource, 4) / 10000;
                                GameScreen.mpChange[i] = GameScreen.enemies[i].vitalityBase
                                        * ArkGameCanvas.readMapShortB(GameScreen.dataSource, 5) / 10000;
                            }
                        } else if (GameScreen.isEnemyTurn) {
                            for (int i = 0; i < GameScreen.roles.length; i++) {
                                GameScreen.roleHpDelta[GameScreen.roles[i].slot] = GameScreen.hpBase[GameScreen.roles[i].typeIdx]
                                        * ArkGameCanvas.readMapShortB(GameScreen.dataSource, 4) / 10000;
                                GameScreen.roleMpDelta[GameScreen.roles[i].slot] = GameScreen.mpBase[GameScreen.roles[i].typeIdx]
                                        * ArkGameCanvas.readMapShortB(GameScreen.dataSource, 5) / 10000;
                            }
                        }
                    }
                    break;
                // Stat effects: each useType picks two stat indices. useType 3 takes attack and
                // defence, 4 takes speed and dodge, and 5 takes hit and crit. The first read value
                // drives the first stat and the second value drives the second stat.
                case 3:
                case 4:
                case 5:
                    byte _chengzhang1 = 0;
                    byte _chengzhang2 = 0;
                    if (GameScreen.useType == 3) {
                        _chengzhang1 = GameScreen.attackStat;
                        _chengzhang2 = GameScreen.defenseStat;
                    }
                    if (GameScreen.useType == 4) {
                        _chengzhang1 = GameScreen.speedStat;
                        _chengzhang2 = GameScreen.dodgeStat;
                    }
                    if (GameScreen.useType == 5) {
                        _chengzhang1 = GameScreen.hitStat;
                        _chengzhang2 = GameScreen.critStat;
                    }
                    if (GameScreen.target == 0) {
                        if (GameScreen.isRoleTurn) {
                            // Each half applies only when its read value is above zero, so a zero
                            // or negative value leaves that stat untouched.
                            if (ArkGameCanvas.readMapShortB(GameScreen.dataSource, 4) > 0) {
                                // Which label is appended depends on which stat index was picked
                                // above, so useType 3 appends the attack text, and so on.
                                if (_chengzhang1 == GameScreen.attackStat)
                                    GameScreen.hpTexts[GameScreen.roles[GameScreen.roleIdx].slot] += "攻击提升";
                                if (_chengzhang1 == GameScreen.speedStat)
                                    GameScreen.hpTexts[GameScreen.roles[GameScreen.roleIdx].slot] += "速度提升";
                                if (_chengzhang1 == GameScreen.hitStat)
                                    GameScreen.hpTexts[GameScreen.roles[GameScreen.roleIdx].slot] += "命中提升";
                                // Sets status 3, turn count 3 and the amount. Repeating the effect
                                // overwrites the amount instead of adding to it. A status above
                                // zero is what makes applyBattleRound count a role's defence buff.
                                GameScreen.roleStatus[GameScreen.roles[GameScreen.roleIdx].slot][_chengzhang1] = 3;
                                GameScreen.roleStatusTurns[GameScreen.roles[GameScreen.roleIdx].slot][_chengzhang1] = 3;
                                GameScreen.roleStatusValue[GameScreen.roles[GameScreen.roleIdx].slot][_chengzhang1] = ArkGameCanvas
                                        .readMapShortB(GameScreen.dataSource, 4);
                            }
                            if (ArkGameCanvas.readMapShortB(GameScreen.dataSource, 5) > 0) {
                                if (_chengzhang2 == GameScreen.defenseStat)
                                    GameScreen.hpTexts[GameScreen.roles[GameScreen.roleIdx].slot] += "防御提升";
                                if (_chengzhang2 == GameScreen.dodgeStat)
                                    GameScreen.hpTexts[GameScreen.roles[GameScreen.roleIdx].slot] += "闪避提升";
                                if (_chengzhang2 == GameScreen.critStat)
                                    GameScreen.hpTexts[GameScreen.roles[GameScreen.roleIdx].slot] += "暴击提升";
                                GameScreen.roleStatus[GameScreen.roles[GameScreen.roleIdx].slot][_chengzhang2] = 3;
                                GameScreen.roleStatusTurns[GameScreen.roles[GameScreen.roleIdx].slot][_chengzhang2] = 3;
                                GameScreen.roleStatusValue[GameScreen.roles[GameScreen.roleIdx].slot][_chengzhang2] = ArkGameCanvas
                                        .readMapShortB(GameScreen.dataSource, 5);
                            }
                        } else if (GameScreen.isEnemyTurn) {
                            // On the enemy's turn, target 0 puts the buff on the acting enemy
                            // itself, in enemyStatus at enemyIdx, and its text at
                            // hpTexts[enemyIdx].
                            if (ArkGameCanvas.readMapShortB(GameScreen.dataSource, 4) > 0) {
                                if (_chengzhang1 == GameScreen.attackStat)
                                    GameScreen.hpTexts[GameScreen.enemyIdx] += "攻击提升";
                                if (_chengzhang1 == GameScreen.speedStat)
                                    GameScreen.hpTexts[GameScreen.enemyIdx] += "速度提升";
                                if (_chengzhang1 == GameScreen.hitStat)
                                    GameScreen.hpTexts[GameScreen.enemyIdx] += "命中提升";
                                GameScreen.enemyStatus[GameScreen.enemyIdx][_chengzhang1] = 3;
                                GameScreen.enemyStatusTurns[GameScreen.enemyIdx][_chengzhang1] = 3;
                                GameScreen.enemyStatusValue[GameScreen.enemyIdx][_chengzhang1] = ArkGameCanvas
                                        .readMapShortB(GameScreen.dataSource, 4);
                            }
                            if (ArkGameCanvas.readMapShortB(GameScreen.dataSource, 5) > 0) {
                                if (_chengzhang2 == GameScreen.defenseStat)
                                    GameScreen.hpTexts[GameScreen.enemyIdx] += "防御提升";
                                if (_chengzhang2 == GameScreen.dodgeStat)
                                    GameScreen.hpTexts[GameScreen.enemyIdx] += "闪避提升";
                                if (_chengzhang2 == GameScreen.critStat)
                                    GameScreen.hpTexts[GameScreen.enemyIdx] += "暴击提升";
                                GameScreen.enemyStatus[GameScreen.enemyIdx][_chengzhang2] = 3;
                                GameScreen.enemyStatusTurns[GameScreen.enemyIdx][_chengzhang2] = 3;
                                GameScreen.enemyStatusValue[GameScreen.enemyIdx][_chengzhang2] = ArkGameCanvas
                                        .readMapShortB(GameScreen.dataSource, 5);
                            }
                        }
                    }
                    // Target 2 is a debuff: the amount is stored negated, so a read value of 20
                    // gives -20. On the party's turn roleIdx picks the enemy row here, the same
                    // way applyBattleRound uses roleIdx to index enemies.
                    if (GameScreen.target == 2) {
                        if (GameScreen.isRoleTurn) {
                            if (ArkGameCanvas.readMapShortB(GameScreen.dataSource, 4) > 0) {
                                if (_chengzhang1 == GameScreen.attackStat)
                                    GameScreen.hpTexts[GameScreen.roleIdx] += "攻击降低";
                                if (_chengzhang1 == GameScreen.speedStat)
                                    GameScreen.hpTexts[GameScreen.roleIdx] += "速度降低";
                                if (_chengzhang1 == GameScreen.hitStat)
                                    GameScreen.hpTexts[GameScreen.roleIdx] += "命中降低";
                                GameScreen.enemyStatus[GameScreen.roleIdx][_chengzhang1] = 3;
                                GameScreen.enemyStatusTurns[GameScreen.roleIdx][_chengzhang1] = 3;
                                // applyBattleRound adds enemyStatusValue for defenseStat into
                                // enemyDefense, so a stored -20 lowers that enemy's defence by 20
                                // for as long as the value stays.
                                GameScreen.enemyStatusValue[GameScreen.roleIdx][_chengzhang1] = -ArkGameCanvas
                                        .readMapShortB(GameScreen.dataSource, 4);
                            }
                            if (ArkGameCanvas.readMapShortB(GameScreen.dataSource, 5) > 0) {
                                if (_chengzhang2 == GameScreen.defenseStat)
                                    GameScreen.hpTexts[GameScreen.roleIdx] += "防御降低";
                                if (_chengzhang2 == GameScreen.dodgeStat)
                                    GameScreen.hpTexts[GameScreen.roleIdx] += "闪避降低";
                                if (_chengzhang2 == GameScreen.critStat)
                                    GameScreen.hpTexts[GameScreen.roleIdx] += "暴击降低";
                                GameScreen.enemyStatus[GameScreen.roleIdx][_chengzhang2] = 3;
                                GameScreen.enemyStatusTurns[GameScreen.roleIdx][_chengzhang2] = 3;
                                GameScreen.enemyStatusValue[GameScreen.roleIdx][_chengzhang2] = -ArkGameCanvas
                                        .readMapShortB(GameScreen.dataSource, 5);
                            }
                        } else if (GameScreen.isEnemyTurn) {
                            // On the enemy's turn the debuff lands on the role at roles[enemyIdx],
                            // through its slot, with the amount negated.
                            if (ArkGameCanvas.readMapShortB(GameScreen.dataSource, 4) > 0) {
                                if (_chengzhang1 == GameScreen.attackStat)
                                    GameScreen.hpTexts[GameScreen.roles[GameScreen.enemyIdx].slot] += "攻击降低";
                                if (_chengzhang1 == GameScreen.speedStat)
                                    GameScreen.hpTexts[GameScreen.roles[GameScreen.enemyIdx].slot] += "速度降低";
                                if (_chengzhang1 == GameScreen.hitStat)
                                    GameScreen.hpTexts[GameScreen.roles[GameScreen.enemyIdx].slot] += "命中降低";
                                GameScreen.roleStatus[GameScreen.roles[GameScreen.enemyIdx].slot][_chengzhang1] = 3;
                                GameScreen.roleStatusTurns[GameScreen.roles[GameScreen.enemyIdx].slot][_chengzhang1] = 3;
                                GameScreen.roleStatusValue[GameScreen.roles[GameScreen.enemyIdx].slot][_chengzhang1] = -ArkGameCanvas
                                        .readMapShortB(GameScreen.dataSource, 4);
                            }
                            if (ArkGameCanvas.readMapShortB(GameScreen.dataSource, 5) > 0) {
                                if (_chengzhang2 == GameScreen.defenseStat)
                                    GameScreen.hpTexts[GameScreen.roles[GameScreen.enemyIdx].slot] += "防御降低";
                                if (_chengzhang2 == GameScreen.dodgeStat)
                                    GameScreen.hpTexts[GameScreen.roles[GameScreen.enemyIdx].slot] += "闪避降低";
                                if (_chengzhang2 == GameScreen.critStat)
                                    GameScreen.hpTexts[GameScreen.roles[GameScreen.enemyIdx].slot] += "暴击降低";
                                GameScreen.roleStatus[GameScreen.roles[GameScreen.enemyIdx].slot][_chengzhang2] = 3;
                                GameScreen.roleStatusTurns[GameScreen.roles[GameScreen.enemyIdx].slot][_chengzhang2] = 3;
                                GameScreen.roleStatusValue[GameScreen.roles[GameScreen.enemyIdx].slot][_chengzhang2] = -ArkGameCanvas
                                        .readMapShortB(GameScreen.dataSource, 5);
                            }
                        }
                    }
                    // Target 1 gives the same buff to every member of the acting side, each with
                    // status 3, turn count 3 and the positive amount.
                    if (GameScreen.target == 1) {
                        if (GameScreen.isRoleTurn) {
                            for (int i = 0; i < GameScreen.roles.length; i++) {
                                if (ArkGameCanvas.readMapShortB(GameScreen.dataSource, 4) > 0) {
                                    if (_chengzhang1 == GameScreen.attackStat)
                                        GameScreen.hpTexts[GameScreen.roles[i].slot] += "攻击提升";
                                    if (_chengzhang1 == GameScreen.speedStat)
                                        GameScreen.hpTexts[GameScreen.roles[i].slot] += "速度提升";
                                    if (_chengzhang1 == GameScreen.hitStat)
                                        GameScreen.hpTexts[GameScreen.roles[i].slot] += "命中提升";
                                    GameScreen.roleStatus[GameScreen.roles[i].slot][_chengzhang1] = 3;
                                    GameScreen.roleStatusTurns[GameScreen.roles[i].slot][_chengzhang1] = 3;
                                    GameScreen.roleStatusValue[GameScreen.roles[i].slot][_chengzhang1] = ArkGameCanvas
                                            .readMapShortB(GameScreen.dataSource, 4);
                                }
                                if (ArkGameCanvas.readMapShortB(GameScreen.dataSource, 5) > 0) {
                                    if (_chengzhang2 == GameScreen.defenseStat)
                                        GameScreen.hpTexts[GameScreen.roles[i].slot] += "防御提升";
                                    if (_chengzhang2 == GameScreen.dodgeStat)
                                        GameScreen.hpTexts[GameScreen.roles[i].slot] += "闪避提升";
                                    if (_chengzhang2 == GameScreen.critStat)
                                        GameScreen.hpTexts[GameScreen.roles[i].slot] += "暴击提升";
                                    GameScreen.roleStatus[GameScreen.roles[i].slot][_chengzhang2] = 3;
                                    GameScreen.roleStatusTurns[GameScreen.roles[i].slot][_chengzhang2] = 3;
                                    GameScreen.roleStatusValue[GameScreen.roles[i].slot][_chengzhang2] = ArkGameCanvas
                                            .readMapShortB(GameScreen.dataSource, 5);
                                }
                            }
                        } else if (GameScreen.isEnemyTurn) {
                            for (int i = 0; i < GameScreen.enemies.length; i++) {
                                if (ArkGameCanvas.readMapShortB(GameScreen.dataSource, 4) > 0) {
                                    if (_chengzhang1 == GameScreen.attackStat)
                                        GameScreen.hpTexts[i] += "攻击提升";
                                    if (_chengzhang1 == GameScreen.speedStat)
                                        GameScreen.hpTexts[i] += "速度提升";
                                    if (_chengzhang1 == GameScreen.hitStat)
                                        GameScreen.hpTexts[i] += "命中提升";
                                    GameScreen.enemyStatus[i][_chengzhang1] = 3;
                                    GameScreen.enemyStatusTurns[i][_chengzhang1] = 3;
                                    GameScreen.enemyStatusValue[i][_chengzhang1] = ArkGameCanvas.readMapShortB(GameScreen.dataSource, 4);
                                }
                                if (ArkGameCanvas.readMapShortB(GameScreen.dataSource, 5) > 0) {
                                    if (_chengzhang2 == GameScreen.defenseStat)
                                        GameScreen.hpTexts[i] += "防御提升";
                                    if (_chengzhang2 == GameScreen.dodgeStat)
                                        GameScreen.hpTexts[i] += "闪避提升";
                                    if (_chengzhang2 == GameScreen.critStat)
                                        GameScreen.hpTexts[i] += "暴击提升";
                                    GameScreen.enemyStatus[i][_chengzhang2] = 3;
                                    GameScreen.enemyStatusTurns[i][_chengzhang2] = 3;
                                    GameScreen.enemyStatusValue[i][_chengzhang2] = ArkGameCanvas.readMapShortB(GameScreen.dataSource, 5);
                                }
                            }
                        }
                    }
                    // Target 3 debuffs every member of the opposing side, each with the amount
                    // negated.
                    if (GameScreen.target == 3) {
                        if (GameScreen.isRoleTurn) {
                            for (int i = 0; i < GameScreen.enemies.length; i++) {
                                if (ArkGameCanvas.readMapShortB(GameScreen.dataSource, 4) > 0) {
                                    if (_chengzhang1 == GameScreen.attackStat)
                                        GameScreen.hpTexts[i] += "攻击降低";
                                    if (_chengzhang1 == GameScreen.speedStat)
                                        GameScreen.hpTexts[i] += "速度降低";
                                    if (_chengzhang1 == GameScreen.hitStat)
                                        GameScreen.hpTexts[i] += "命中降低";
                                    GameScreen.enemyStatus[i][_chengzhang1] = 3;
                                    GameScreen.enemyStatusTurns[i][_chengzhang1] = 3;
                                    GameScreen.enemyStatusValue[i][_chengzhang1] = -ArkGameCanvas
                                            .readMapShortB(GameScreen.dataSource, 4);
                                }
                                if (ArkGameCanvas.readMapShortB(GameScreen.dataSource, 5) > 0) {
                                    if (_chengzhang2 == GameScreen.defenseStat)
                                        GameScreen.hpTexts[i] += "防御降低";
                                    if (_chengzhang2 == GameScreen.dodgeStat)
                                        GameScreen.hpTexts[i] += "闪避降低";
                                    if (_chengzhang2 == GameScreen.critStat)
                                        GameScreen.hpTexts[i] += "暴击降低";
                                    GameScreen.enemyStatus[i][_chengzhang2] = 3;
                                    GameScreen.enemyStatusTurns[i][_chengzhang2] = 3;
                                    GameScreen.enemyStatusValue[i][_chengzhang2] = -ArkGameCanvas
                                            .readMapShortB(GameScreen.dataSource, 5);
                                }
                            }
                        } else if (GameScreen.isEnemyTurn) {
                            for (int i = 0; i < GameScreen.roles.length; i++) {
                                if (ArkGameCanvas.readMapShortB(GameScreen.dataSource, 4) > 0) {
                                    if (_chengzhang1 == GameScreen.attackStat)
                                        GameScreen.hpTexts[GameScreen.roles[i].slot] += "攻击降低";
                                    if (_chengzhang1 == GameScreen.speedStat)
                                        GameScreen.hpTexts[GameScreen.roles[i].slot] += "速度降低";
                                    if (_chengzhang1 == GameScreen.hitStat)
                                        GameScreen.hpTexts[GameScreen.roles[i].slot] += "命中降低";
                                    GameScreen.roleStatus[GameScreen.roles[i].slot][_chengzhang1] = 3;
                                    GameScreen.roleStatusTurns[GameScreen.roles[i].slot][_chengzhang1] = 3;
                                    GameScreen.roleStatusValue[GameScreen.roles[i].slot][_chengzhang1] = -ArkGameCanvas
                                            .readMapShortB(GameScreen.dataSource, 4);
                                }
                                if (ArkGameCanvas.readMapShortB(GameScreen.dataSource, 5) > 0) {
                                    if (_chengzhang2 == GameScreen.defenseStat)
                                        GameScreen.hpTexts[GameScreen.roles[i].slot] += "防御降低";
                                    if (_chengzhang2 == GameScreen.dodgeStat)
                                        GameScreen.hpTexts[GameScreen.roles[i].slot] += "闪避降低";
                                    if (_chengzhang2 == GameScreen.critStat)
                                        GameScreen.hpTexts[GameScreen.roles[i].slot] += "暴击降低";
                                    GameScreen.roleStatus[GameScreen.roles[i].slot][_chengzhang2] = 3;
                                    GameScreen.roleStatusTurns[GameScreen.roles[i].slot][_chengzhang2] = 3;
                                    GameScreen.roleStatusValue[GameScreen.roles[i].slot][_chengzhang2] = -ArkGameCanvas
                                            .readMapShortB(GameScreen.dataSource, 5);
                                }
                            }
                        }
                    }
                    break;
                // Poison family: targets 0 and 1 cure poison and apply deltas, while targets 2 and
                // 3 inflict poison with status 3 and turn count 10, and the amount comes from the
                // second read value.
                case 6:
                    if (GameScreen.target == 0) {
                        if (GameScreen.isRoleTurn) {
                            GameScreen.hpChange[GameScreen.roleIdx] = ArkGameCanvas.readMapShortB(GameScreen.dataSource, 4);
                            GameScreen.mpChange[GameScreen.roleIdx] = ArkGameCanvas.readMapShortB(GameScreen.dataSource, 5);
                            GameScreen.hpTexts[GameScreen.roles[GameScreen.roleIdx].slot] += "解毒";
                            // rolePoisoned is one flag for the whole party, so curing any one
                            // member clears it; the per-slot poison arrays are cleared separately
                            // below.
                            GameScreen.rolePoisoned = false;
                            GameScreen.roleStatus[GameScreen.roles[GameScreen.roleIdx].slot][GameScreen.poisonStat] = 0;
                            GameScreen.roleStatusTurns[GameScreen.roles[GameScreen.roleIdx].slot][GameScreen.poisonStat] = 0;
                            GameScreen.roleStatusValue[GameScreen.roles[GameScreen.roleIdx].slot][GameScreen.poisonStat] = 0;
                        } else if (GameScreen.isEnemyTurn) {
                            GameScreen.roleHpDelta[GameScreen.roles[GameScreen.enemyIdx].slot] = ArkGameCanvas
                                    .readMapShortB(GameScreen.dataSource, 4);
                            GameScreen.roleMpDelta[GameScreen.roles[GameScreen.enemyIdx].slot] = ArkGameCanvas
                                    .readMapShortB(GameScreen.dataSource, 5);
                            GameScreen.hpTexts[GameScreen.roles[GameScreen.enemyIdx].slot] += "解毒";
                            GameScreen.enemyPoisoned = false;
                            GameScreen.enemyStatus[GameScreen.enemyIdx][GameScreen.poisonStat] = 0;
                            GameScreen.enemyStatusTurns[GameScreen.enemyIdx][GameScreen.poisonStat] = 0;
                            GameScreen.enemyStatusValue[GameScreen.enemyIdx][GameScreen.poisonStat] = 0;
                        }
                    }
                    if (GameScreen.target == 1) {
                        if (GameScreen.isRoleTurn) {
                            for (int i = 0; i < GameScreen.roles.length; i++) {
                                GameScreen.hpTexts[i] += "解毒";
                                GameScreen.hpChange[i] = ArkGameCanvas.readMapShortB(GameScreen.dataSource, 4);
                                GameScreen.mpChange[i] = ArkGameCanvas.readMapShortB(GameScreen.dataSource, 5);
                                GameScreen.rolePoisoned = false;
                                GameScreen.roleStatus[GameScreen.roles[i].slot][GameScreen.poisonStat] = 0;
                                GameScreen.roleStatusTurns[GameScreen.roles[i].slot][GameScreen.poisonStat] = 0;
                                GameScreen.roleStatusValue[GameScreen.roles[i].slot][GameScreen.poisonStat] = 0;
                            }
                        } else if (GameScreen.isEnemyTurn) {
                            for (int i = 0; i < GameScreen.enemies.length; i++) {
                                GameScreen.hpTexts[GameScreen.roles[i].slot] += "解毒";
                                GameScreen.roleHpDelta[GameScreen.roles[i].slot] = ArkGameCanvas
                                        .readMapShortB(GameScreen.dataSource, 4);
                                GameScreen.roleMpDelta[GameScreen.roles[i].slot] = ArkGameCanvas
                                        .readMapShortB(GameScreen.dataSource, 5);
                                GameScreen.enemyPoisoned = false;
                                GameScreen.enemyStatus[i][GameScreen.poisonStat] = 0;
                                GameScreen.enemyStatusTurns[i][GameScreen.poisonStat] = 0;
                                GameScreen.enemyStatusValue[i][GameScreen.poisonStat] = 0;
                            }
                        }
                    }
                    // Inflicting poison writes only the HP delta; the MP delta is left as it was.
                    if (GameScreen.target == 2) {
                        if (GameScreen.isRoleTurn) {
                            GameScreen.hpTexts[GameScreen.roleIdx] += "中毒";
                            GameScreen.hpChange[GameScreen.roleIdx] = ArkGameCanvas.readMapShortB(GameScreen.dataSource, 4);
                            GameScreen.enemyPoisoned = true;
                            GameScreen.enemyStatus[GameScreen.roleIdx][GameScreen.poisonStat] = 3;
                            GameScreen.enemyStatusTurns[GameScreen.roleIdx][GameScreen.poisonStat] = 10;
                            // The poison amount here is the second read value, while
                            // applyBattleRound uses a quarter of the damage with status and turn
                            // count 5.
                            GameScreen.enemyStatusValue[GameScreen.roleIdx][GameScreen.poisonStat] = ArkGameCanvas
                                    .readMapShortB(GameScreen.dataSource, 5);
                        } else if (GameScreen.isEnemyTurn) {
                            GameScreen.hpTexts[GameScreen.roles[GameScreen.enemyIdx].slot] += "中毒";
                            GameScreen.roleHpDelta[GameScreen.roles[GameScreen.enemyIdx].slot] = ArkGameCanvas
                                    .readMapShortB(GameScreen.dataSource, 4);
                            GameScreen.rolePoisoned = true;
                            GameScreen.roleStatus[GameScreen.roles[GameScreen.enemyIdx].slot][GameScreen.poisonStat] = 3;
                            GameScreen.roleStatusTurns[GameScreen.roles[GameScreen.enemyIdx].slot][GameScreen.poisonStat] = 10;
                            GameScreen.roleStatusValue[GameScreen.roles[GameScreen.enemyIdx].slot][GameScreen.poisonStat] = ArkGameCanvas
                                    .readMapShortB(GameScreen.dataSource, 5);
                        }
                    }
                    if (GameScreen.target == 3) {
                        if (GameScreen.isRoleTurn) {
                            for (int i = 0; i < GameScreen.enemies.length; i++) {
                                GameScreen.hpTexts[i] += "中毒";
                                GameScreen.hpChange[i] = ArkGameCanvas.readMapShortB(GameScreen.dataSource, 4);
                                GameScreen.enemyPoisoned = true;
                                GameScreen.enemyStatus[i][GameScreen.poisonStat] = 3;
                                GameScreen.enemyStatusTurns[i][GameScreen.poisonStat] = 10;
                                GameScreen.enemyStatusValue[i][GameScreen.poisonStat] = ArkGameCanvas
                                        .readMapShortB(GameScreen.dataSource, 5);
                            }
                        } else if (GameScreen.isEnemyTurn) {
                            for (int i = 0; i < GameScreen.roles.length; i++) {
                                GameScreen.hpTexts[GameScreen.roles[i].slot] += "中毒";
                                GameScreen.roleHpDelta[GameScreen.roles[i].slot] = ArkGameCanvas
                                        .readMapShortB(GameScreen.dataSource, 4);
                                GameScreen.rolePoisoned = true;
                                GameScreen.roleStatus[GameScreen.roles[i].slot][GameScreen.poisonStat] = 3;
                                GameScreen.roleStatusTurns[GameScreen.roles[i].slot][GameScreen.poisonStat] = 10;
                                GameScreen.roleStatusValue[GameScreen.roles[i].slot][GameScreen.poisonStat] = ArkGameCanvas
                                        .readMapShortB(GameScreen.dataSource, 5);
                            }
                        }
                    }
                    break;
                // Sleep family: targets 0 and 1 wake the target and clear the sleep arrays, while
                // targets 2 and 3 set sleeping with status 1, turn count 10 and amount 0, unlike
                // the status 3 used for buffs and poison.
                case 7:
                    if (GameScreen.target == 0) {
                        if (GameScreen.isRoleTurn) {
                            GameScreen.hpTexts[GameScreen.roleIdx] += "清醒";
                            GameScreen.hpChange[GameScreen.roleIdx] = ArkGameCanvas.readMapShortB(GameScreen.dataSource, 4);
                            GameScreen.mpChange[GameScreen.roleIdx] = ArkGameCanvas.readMapShortB(GameScreen.dataSource, 5);
                            GameScreen.roleSleeping = false;
                            GameScreen.roleStatus[GameScreen.roles[GameScreen.roleIdx].slot][GameScreen.sleepStat] = 0;
                            GameScreen.roleStatusTurns[GameScreen.roles[GameScreen.roleIdx].slot][GameScreen.sleepStat] = 0;
                            GameScreen.roleStatusValue[GameScreen.roles[GameScreen.roleIdx].slot][GameScreen.sleepStat] = 0;
                        } else if (GameScreen.isEnemyTurn) {
                            GameScreen.hpTexts[GameScreen.roles[GameScreen.enemyIdx].slot] += "清醒";
                            GameScreen.roleHpDelta[GameScreen.roles[GameScreen.enemyIdx].slot] = ArkGameCanvas
                                    .readMapShortB(GameScreen.dataSource, 4);
                            GameScreen.roleMpDelta[GameScreen.roles[GameScreen.enemyIdx].slot] = ArkGameCanvas
                                    .readMapShortB(GameScreen.dataSource, 5);
                            // enemySleeping is one flag for the whole enemy side, like
                            // rolePoisoned and roleSleeping for the party.
                            GameScreen.enemySleeping = false;
                            GameScreen.enemyStatus[GameScreen.enemyIdx][GameScreen.sleepStat] = 0;
                            GameScreen.enemyStatusTurns[GameScreen.enemyIdx][GameScreen.sleepStat] = 0;
                            GameScreen.enemyStatusValue[GameScreen.enemyIdx][GameScreen.sleepStat] = 0;
                        }
                    }
                    if (GameScreen.target == 1) {
                        if (GameScreen.isRoleTurn) {
                            for (int i = 0; i < GameScreen.roles.length; i++) {
                                GameScreen.hpTexts[GameScreen.roles[i].slot] += "清醒";
                                GameScreen.hpChange[i] = ArkGameCanvas.readMapShortB(GameScreen.dataSource, 4);
                                GameScreen.mpChange[i] = ArkGameCanvas.readMapShortB(GameScreen.dataSource, 5);
                                GameScreen.roleSleeping = false;
                                GameScreen.roleStatus[GameScreen.roles[i].slot][GameScreen.sleepStat] = 0;
                                GameScreen.roleStatusTurns[GameScreen.roles[i].slot][GameScreen.sleepStat] = 0;
                                GameScreen.roleStatusValue[GameScreen.roles[i].slot][GameScreen.sleepStat] = 0;
                            }
                        } else if (GameScreen.isEnemyTurn) {
                            for (int i = 0; i < GameScreen.enemies.length; i++) {
                                GameScreen.hpTexts[i] += "清醒";
                                GameScreen.roleHpDelta[GameScreen.roles[i].slot] = ArkGameCanvas
                                        .readMapShortB(GameScreen.dataSource, 4);
                                GameScreen.roleMpDelta[GameScreen.roles[i].slot] = ArkGameCanvas
                                        .readMapShortB(GameScreen.dataSource, 5);
                                GameScreen.enemySleeping = false;
                                GameScreen.enemyStatus[i][GameScreen.sleepStat] = 0;
                                GameScreen.enemyStatusTurns[i][GameScreen.sleepStat] = 0;
                                GameScreen.enemyStatusValue[i][GameScreen.sleepStat] = 0;
                            }
                        }
                    }
                    if (GameScreen.target == 2) {
                        if (GameScreen.isRoleTurn) {
                            GameScreen.hpTexts[GameScreen.roleIdx] += "眩晕";
                            GameScreen.hpChange[GameScreen.roleIdx] = ArkGameCanvas.readMapShortB(GameScreen.dataSource, 4);
                            GameScreen.mpChange[GameScreen.roleIdx] = ArkGameCanvas.readMapShortB(GameScreen.dataSource, 5);
                            GameScreen.enemySleeping = true;
                            GameScreen.enemyStatus[GameScreen.roleIdx][GameScreen.sleepStat] = 1;
                            GameScreen.enemyStatusTurns[GameScreen.roleIdx][GameScreen.sleepStat] = 10;
                            GameScreen.enemyStatusValue[GameScreen.roleIdx][GameScreen.sleepStat] = 0;
                        } else if (GameScreen.isEnemyTurn) {
                            GameScreen.hpTexts[GameScreen.enemyIdx] += "眩晕";
                            GameScreen.roleHpDelta[GameScreen.roles[GameScreen.enemyIdx].slot] = ArkGameCanvas
                                    .readMapShortB(GameScreen.dataSource, 4);
                            GameScreen.roleMpDelta[GameScreen.roles[GameScreen.enemyIdx].slot] = ArkGameCanvas
                                    .readMapShortB(GameScreen.dataSource, 5);
                            GameScreen.roleSleeping = true;
                            GameScreen.roleStatus[GameScreen.roles[GameScreen.enemyIdx].slot][GameScreen.sleepStat] = 1;
                            GameScreen.roleStatusTurns[GameScreen.roles[GameScreen.enemyIdx].slot][GameScreen.sleepStat] = 10;
                            GameScreen.roleStatusValue[GameScreen.roles[GameScreen.enemyIdx].slot][GameScreen.sleepStat] = 0;
                        }
                    }
                    if (GameScreen.target == 3) {
                        if (GameScreen.isRoleTurn) {
                            for (int i = 0; i < GameScreen.enemies.length; i++) {
                                GameScreen.hpTexts[i] += "眩晕";
                                GameScreen.hpChange[i] = ArkGameCanvas.readMapShortB(GameScreen.dataSource, 4);
                                GameScreen.mpChange[i] = ArkGameCanvas.readMapShortB(GameScreen.dataSource, 5);
                                GameScreen.enemySleeping = true;
                                GameScreen.enemyStatus[i][GameScreen.sleepStat] = 1;
                                GameScreen.enemyStatusTurns[i][GameScreen.sleepStat] = 10;
                                GameScreen.enemyStatusValue[i][GameScreen.sleepStat] = 0;
                            }
                        } else if (GameScreen.isEnemyTurn) {
                            for (int i = 0; i < GameScreen.roles.length; i++) {
                                GameScreen.hpTexts[GameScreen.roles[i].slot] += "眩晕";
                                GameScreen.roleHpDelta[GameScreen.roles[i].slot] = ArkGameCanvas
                                        .readMapShortB(GameScreen.dataSource, 4);
                                GameScreen.roleMpDelta[GameScreen.roles[i].slot] = ArkGameCanvas
                                        .readMapShortB(GameScreen.dataSource, 5);
                                GameScreen.roleSleeping = true;
                                GameScreen.roleStatus[GameScreen.roles[i].slot][GameScreen.sleepStat] = 1;
                                GameScreen.roleStatusTurns[GameScreen.roles[i].slot][GameScreen.sleepStat] = 10;
                                GameScreen.roleStatusValue[GameScreen.roles[i].slot][GameScreen.sleepStat] = 0;
                            }
                        }
                    }
                    break;
                // useType 10 acts only with target 9 on the party's turn, storing the flat values
                // at roleIdx. Its display text is built by the block right after the switch,
                // because target 9 falls into neither group of the main text-building part.
                case 10:
                    if (GameScreen.target == 9) {
                        if (GameScreen.isRoleTurn) {
                            GameScreen.hpChange[GameScreen.roleIdx] = ArkGameCanvas.readMapShortB(GameScreen.dataSource, 4);
                            GameScreen.mpChange[GameScreen.roleIdx] = ArkGameCanvas.readMapShortB(GameScreen.dataSource, 5);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        // Runs outside the kind check, so it also runs when kind is not 0. A positive delta of 50
        // shows as -50, and a negative delta is written with its own minus sign.
        if (GameScreen.useType == 10 && GameScreen.target == 9) {
            if (GameScreen.hpChange[GameScreen.roleIdx] > 0) {
                GameScreen.hpTexts[GameScreen.roleIdx] += ("-" + GameScreen.hpChange[GameScreen.roleIdx]);
            } else if (GameScreen.hpChange[GameScreen.roleIdx] < 0) {
                GameScreen.hpTexts[GameScreen.roleIdx] += ("" + GameScreen.hpChange[GameScreen.roleIdx]);
            }
            if (GameScreen.mpChange[GameScreen.roleIdx] > 0) {
                GameScreen.mpTexts[GameScreen.roleIdx] += ("-" + GameScreen.mpChange[GameScreen.roleIdx]);
            } else if (GameScreen.mpChange[GameScreen.roleIdx] < 0) {
                GameScreen.mpTexts[GameScreen.roleIdx] += ("" + GameScreen.mpChange[GameScreen.roleIdx]);
            }
        }
        // 我方
        if (GameScreen.target == 0 || GameScreen.target == 1 || GameScreen.target == 4) {
            // 角色使用法术
            if (GameScreen.isRoleTurn) {
                // Targets 0 and 4 update one entry: the text at roles[roleIdx].slot, with the
                // value at hpChange[roleIdx].
                if (GameScreen.target == 0 || GameScreen.target == 4) {
                    if (GameScreen.missed[GameScreen.roles[GameScreen.roleIdx].slot]) {
                        GameScreen.hpTexts[GameScreen.roles[GameScreen.roleIdx].slot] = "未命中";
                    } else {
                        // 如果HP大于0 显示“+” HP值
                        if (GameScreen.hpChange[GameScreen.roleIdx] > 0) {
                            // A delta of 120 appends +120 after any status label already in the
                            // string, such as a revive or cure label.
                            GameScreen.hpTexts[GameScreen.roles[GameScreen.roleIdx].slot] += ("+" + GameScreen.hpChange[GameScreen.roleIdx]);
                        } else if (GameScreen.hpChange[GameScreen.roleIdx] < 0) {
                            GameScreen.hpTexts[GameScreen.roles[GameScreen.roleIdx].slot] += ("" + GameScreen.hpChange[GameScreen.roleIdx]);
                        }
                        // 如果MP大于0 显示“+” MP值
                        if (GameScreen.mpChange[GameScreen.roleIdx] > 0) {
                            GameScreen.mpTexts[GameScreen.roles[GameScreen.roleIdx].slot] += ("+" + GameScreen.mpChange[GameScreen.roleIdx]);
                        } else if (GameScreen.mpChange[GameScreen.roleIdx] < 0) {
                            GameScreen.mpTexts[GameScreen.roles[GameScreen.roleIdx].slot] += ("" + GameScreen.mpChange[GameScreen.roleIdx]);
                        }
                    }
                } else {
                    // Target 1 formats every party member's delta.
                    for (int i = 0; i < GameScreen.roles.length; i++) {
                        if (GameScreen.missed[GameScreen.roles[i].slot]) {
                            GameScreen.hpTexts[GameScreen.roles[i].slot] = "未命中";
                        } else {
                            // 如果HP大于0 显示“+” HP值
                            if (GameScreen.hpChange[i] > 0) {
                                GameScreen.hpTexts[i] += ("+" + GameScreen.hpChange[i]);
                            } else if (GameScreen.hpChange[i] < 0) {
                                GameScreen.hpTexts[i] += ("" + GameScreen.hpChange[i]);
                            }
                            // 如果MP大于0 显示“+” MP值
                            if (GameScreen.mpChange[i] > 0) {
                                GameScreen.mpTexts[i] += ("+" + GameScreen.mpChange[i]);
                            } else if (GameScreen.mpChange[i] < 0) {
                                GameScreen.mpTexts[i] += ("" + GameScreen.mpChange[i]);
                            }
                        }
                    }
                }
            } else if (GameScreen.isEnemyTurn) {
                // On the enemy's turn the values come from roleHpDelta and roleMpDelta, indexed by
                // the slot of roles[enemyIdx].
                if (GameScreen.target == 0 || GameScreen.target == 4) {
                    if (GameScreen.missed[GameScreen.roles[GameScreen.enemyIdx].slot]) {
                        GameScreen.hpTexts[GameScreen.roles[GameScreen.enemyIdx].slot] = "未命中";
                    } else {
                        // 如果HP大于0 显示“+” HP值
                        if (GameScreen.roleHpDelta[GameScreen.roles[GameScreen.enemyIdx].slot] > 0) {
                            GameScreen.hpTexts[GameScreen.roles[GameScreen.enemyIdx].slot] += ("+" + GameScreen.roleHpDelta[GameScreen.roles[GameScreen.enemyIdx].slot]);
                        } else if (GameScreen.roleHpDelta[GameScreen.roles[GameScreen.enemyIdx].slot] < 0) {
                            GameScreen.hpTexts[GameScreen.roles[GameScreen.enemyIdx].slot] += ("" + GameScreen.roleHpDelta[GameScreen.roles[GameScreen.enemyIdx].slot]);
                        }
                        // 如果MP大于0 显示“+” MP值
                        if (GameScreen.roleMpDelta[GameScreen.roles[GameScreen.enemyIdx].slot] > 0) {
                            GameScreen.mpTexts[GameScreen.roles[GameScreen.enemyIdx].slot] += ("+" + GameScreen.roleMpDelta[GameScreen.roles[GameScreen.enemyIdx].slot]);
                        } else if (GameScreen.roleMpDelta[GameScreen.roles[GameScreen.enemyIdx].slot] < 0) {
                            GameScreen.mpTexts[GameScreen.roles[GameScreen.enemyIdx].slot] += ("" + GameScreen.roleMpDelta[GameScreen.roles[GameScreen.enemyIdx].slot]);
                        }
                    }
                } else {
                    for (int i = 0; i < GameScreen.enemies.length; i++) {
                        if (GameScreen.missed[GameScreen.roles[i].slot]) {
                            GameScreen.hpTexts[GameScreen.roles[i].slot] = "未命中";
                        } else {
                            // 如果HP大于0 显示“+” HP值
                            if (GameScreen.roleHpDelta[GameScreen.roles[i].slot] > 0) {
                                GameScreen.hpTexts[GameScreen.roles[i].slot] += ("+" + GameScreen.roleHpDelta[GameScreen.roles[i].slot]);
                            } else if (GameScreen.roleHpDelta[GameScreen.roles[i].slot] < 0) {
                                GameScreen.hpTexts[GameScreen.roles[i].slot] += ("" + GameScreen.roleHpDelta[GameScreen.roles[i].slot]);
                            }
                            // 如果MP大于0 显示“+” MP值
                            if (GameScreen.roleMpDelta[GameScreen.roles[i].slot] > 0) {
                                GameScreen.mpTexts[GameScreen.roles[i].slot] += ("+" + GameScreen.roleMpDelta[GameScreen.roles[i].slot]);
                            } else if (GameScreen.roleMpDelta[GameScreen.roles[i].slot] < 0) {
                                GameScreen.mpTexts[GameScreen.roles[i].slot] += ("" + GameScreen.roleMpDelta[GameScreen.roles[i].slot]);
                            }
                        }
                    }
                }
            }
        } else if (GameScreen.target == 2 || GameScreen.target == 3) {
            // 敌方
            if (GameScreen.isRoleTurn) {
                if (GameScreen.target == 2) {
                    if (GameScreen.missed[GameScreen.roleIdx]) {
                        GameScreen.hpTexts[GameScreen.roleIdx] = "未命中";
                    } else {
                        if (GameScreen.hpChange[GameScreen.roleIdx] > 0) {
                            GameScreen.hpTexts[GameScreen.roleIdx] += ("-" + GameScreen.hpChange[GameScreen.roleIdx]);
                        } else if (GameScreen.hpChange[GameScreen.roleIdx] < 0) {
                            GameScreen.hpTexts[GameScreen.roleIdx] += ("+" + (-GameScreen.hpChange[GameScreen.roleIdx]));
                        }
                        if (GameScreen.mpChange[GameScreen.roleIdx] > 0) {
                            GameScreen.mpTexts[GameScreen.roleIdx] += ("-" + GameScreen.mpChange[GameScreen.roleIdx]);
                        } else if (GameScreen.mpChange[GameScreen.roleIdx] < 0) {
                            GameScreen.mpTexts[GameScreen.roleIdx] += ("+" + (-GameScreen.mpChange[GameScreen.roleIdx]));
                        }
                    }
                }
                // Target 3 formats one entry per enemy index, with the same sign flip.
                if (GameScreen.target == 3) {
                    for (int i = 0; i < GameScreen.enemies.length; i++) {
                        if (GameScreen.missed[i]) {
                            GameScreen.hpTexts[i] = "未命中";
                        } else {
                            if (GameScreen.hpChange[i] > 0) {
                                GameScreen.hpTexts[i] += ("-" + GameScreen.hpChange[i]);
                            } else if (GameScreen.hpChange[i] < 0) {
                                GameScreen.hpTexts[i] += ("+" + (-GameScreen.hpChange[i]));
                            }
                            if (GameScreen.mpChange[i] > 0) {
                                GameScreen.mpTexts[i] += ("-" + GameScreen.mpChange[i]);
                            } else if (GameScreen.mpChange[i] < 0) {
                                GameScreen.mpTexts[i] += ("+" + (-GameScreen.mpChange[i]));
                            }
                        }
                    }
                }
            } else if (GameScreen.isEnemyTurn) {
                if (GameScreen.target != 0 && GameScreen.target != 4) {
                    // On the enemy's turn with target 2 or 3, values keep their own sign, with a
                    // plus added for positive ones; the miss flag is looked up by i while the text
                    // goes to roles[i].slot.
                    for (int i = 0; i < GameScreen.enemies.length; i++) {
                        if (GameScreen.missed[i]) {
                            GameScreen.hpTexts[i] = "未命中";
                        } else {
                            if (GameScreen.roleHpDelta[GameScreen.roles[i].slot] > 0) {
                                GameScreen.hpTexts[GameScreen.roles[i].slot] += ("+" + GameScreen.roleHpDelta[GameScreen.roles[i].slot]);
                            } else if (GameScreen.roleHpDelta[GameScreen.roles[i].slot] < 0) {
                                GameScreen.hpTexts[GameScreen.roles[i].slot] += ("" + GameScreen.roleHpDelta[GameScreen.roles[i].slot]);
                            }
                            if (GameScreen.roleMpDelta[GameScreen.roles[i].slot] > 0) {
                                GameScreen.mpTexts[GameScreen.roles[i].slot] += ("+" + GameScreen.roleMpDelta[GameScreen.roles[i].slot]);
                            } else if (GameScreen.roleMpDelta[GameScreen.roles[i].slot] < 0) {
                                GameScreen.mpTexts[GameScreen.roles[i].slot] += ("" + GameScreen.roleMpDelta[GameScreen.roles[i].slot]);
                            }
                        }
                    }
                } else if (GameScreen.missed[GameScreen.enemyIdx]) {
                    GameScreen.hpTexts[GameScreen.enemyIdx] = "未命中";
                } else {
                    if (GameScreen.roleHpDelta[GameScreen.roles[GameScreen.enemyIdx].slot] > 0) {
                        GameScreen.hpTexts[GameScreen.roles[GameScreen.enemyIdx].slot] += ("+" + GameScreen.roleHpDelta[GameScreen.roles[GameScreen.enemyIdx].slot]);
                    } else if (GameScreen.roleHpDelta[GameScreen.roles[GameScreen.enemyIdx].slot] < 0) {
                        GameScreen.hpTexts[GameScreen.roles[GameScreen.enemyIdx].slot] += ("" + GameScreen.roleHpDelta[GameScreen.roles[GameScreen.enemyIdx].slot]);
                    }
                    if (GameScreen.roleMpDelta[GameScreen.roles[GameScreen.enemyIdx].slot] > 0) {
                        GameScreen.mpTexts[GameScreen.roles[GameScreen.enemyIdx].slot] += ("+" + GameScreen.roleMpDelta[GameScreen.roles[GameScreen.enemyIdx].slot]);
                    } else if (GameScreen.roleMpDelta[GameScreen.roles[GameScreen.enemyIdx].slot] < 0) {
                        GameScreen.mpTexts[GameScreen.roles[GameScreen.enemyIdx].slot] += ("" + GameScreen.roleMpDelta[GameScreen.roles[GameScreen.enemyIdx].slot]);
                    }
                }
            }
        }
    }

    /**
     * Resolves one plain attack. Round 0 is the party member at attackerIdx[0] attacking the
     * opponent at roleIdx; round 1 is the opponent at enemyOrder[0] attacking the party member at enemyIdx. Any other
     * round value only clears the per-round state. Results go into hpChange or roleHpDelta, and
     * the flags set here are left for the caller to act on.
     */
    static void applyBattleRound(int round) {
        // critFlag is set true only by a crit below, so it must be cleared here or one crit
        // would stay flagged into later rounds.
        GameScreen.critFlag = false;
        // 未命中标记
        GameScreen.missed[0] = GameScreen.missed[1] = GameScreen.missed[2] = false;
        // 生命变化
        GameScreen.hpChange[0] = GameScreen.hpChange[1] = GameScreen.hpChange[2] = 0;
        // Both sides' HP and MP deltas are zeroed, so after the round only the entries written
        // below are non-zero; a miss leaves all of them at 0.
        GameScreen.roleHpDelta[0] = GameScreen.roleHpDelta[1] = GameScreen.roleHpDelta[2] = 0;
        // 法术变化
        GameScreen.roleMpDelta[0] = GameScreen.roleMpDelta[1] = GameScreen.roleMpDelta[2] = 0;
        GameScreen.mpChange[0] = GameScreen.mpChange[1] = GameScreen.mpChange[2] = 0;
        if (round == 0) {
            for (int i = 0; i < (GameScreen.enemies.length); i++) {
                // enemyDefense is rebuilt for every enemy each round, so a zero left by the
                // ignore-defense roll lasts only one round.
                GameScreen.enemyDefense[i] = GameScreen.enemies[i].defenseBase + GameScreen.enemyStatusValue[i][GameScreen.defenseStat];
            }
            // 攻击
            if (ArkGameCanvas
                    .rollPercent(((GameScreen.typeHit[GameScreen.roles[GameScreen.attackerIdx[0]].typeIdx] + GameScreen.roleStatusValue[GameScreen.roles[GameScreen.attackerIdx[0]].slot][GameScreen.hitStat]) * (10000 - (GameScreen.enemies[GameScreen.roleIdx].dodgeChance + GameScreen.enemyStatusValue[GameScreen.roleIdx][GameScreen.dodgeStat]))) / 10000)) {
                // Raw damage is the type's attack plus the attacker's attack buff value; unlike
                // the role defence rebuilt in round 1, the buff is added without checking its
                // status counter.
                GameScreen.damage = GameScreen.typeAttack[GameScreen.roles[GameScreen.attackerIdx[0]].typeIdx]
                        + GameScreen.roleStatusValue[GameScreen.roles[GameScreen.attackerIdx[0]].slot][GameScreen.attackStat];
                // When this roll succeeds, the target's enemyDefense is zeroed, so the defense
                // term below drops out and the full damage lands. It stays zero until the next
                // round 0 rebuilds it.
                if (ArkGameCanvas.rollPercent(GameScreen.flagTable[GameScreen.roles[GameScreen.attackerIdx[0]].slot][4])) {
                    GameScreen.ignoreDefenseFlag = true;
                    GameScreen.enemyDefense[GameScreen.roleIdx] = 0;
                } else {
                    // Each effect flag is written on both branches of its roll, so after a hit it
                    // reflects this attack only.
                    GameScreen.ignoreDefenseFlag = false;
                }
                // 双倍效果
                if (ArkGameCanvas.rollPercent(GameScreen.flagTable[GameScreen.roles[GameScreen.attackerIdx[0]].slot][5])) {
                    // The multiplier from lookupTableValue column 5 is applied to raw damage
                    // before defence is subtracted: 100 times 2 is 200, and a defence of 50 then
                    // leaves 150.
                    GameScreen.doubleFlag = true;
                    GameScreen.damage *= ArkGameCanvas.lookupTableValue(GameScreen.roles[GameScreen.attackerIdx[0]].typeIdx, 5, -1);
                } else {
                    GameScreen.doubleFlag = false;
                }

                // flagTable columns by index: 0 poison, 1 sleep, 2 share, 3 split to all, 4 ignore
                // defense, 5 multiply, 6 steal. Each column holds the roll chance, and
                // lookupTableValue with the same column number gives the size of the effect.
                // enemyFlags and getTableValue use the same numbering.
                if (ArkGameCanvas.rollPercent(GameScreen.flagTable[GameScreen.roles[GameScreen.attackerIdx[0]].slot][1])) {
                    // Only the shared enemySleeping flag is set; no sleep status or turn count is
                    // written here, unlike the poison roll below.
                    GameScreen.enemySleeping = true;
                } else {
                    GameScreen.enemySleeping = false;
                }
                // 如果对方中毒
                if (ArkGameCanvas.rollPercent(GameScreen.flagTable[GameScreen.roles[GameScreen.attackerIdx[0]].slot][0])) {
                    // Poison gets status 5, turn count 5, and an amount of a quarter of raw damage
                    // after the multiplier but before defence, using a right shift: damage 200
                    // gives 50, and 7 gives 1.
                    GameScreen.enemyPoisoned = true;
                    GameScreen.enemyStatus[GameScreen.roleIdx][GameScreen.poisonStat] = 5;
                    GameScreen.enemyStatusTurns[GameScreen.roleIdx][GameScreen.poisonStat] = 5;
                    GameScreen.enemyStatusValue[GameScreen.roleIdx][GameScreen.poisonStat] = (GameScreen.damage >> 2);
                } else {
                    GameScreen.enemyPoisoned = false;
                }
                // enemyDefense is taken off the raw damage. The order below matters.
                // The floor to a positive value comes first, then crit doubles it, then the split
                // divides it. A floored hit of 1 or 2 therefore becomes 2 or 4 on a crit.
                GameScreen.hpChange[GameScreen.roleIdx] = GameScreen.damage - GameScreen.enemyDefense[GameScreen.roleIdx];
                // 保证伤害为正
                if (GameScreen.hpChange[GameScreen.roleIdx] <= 0) {
                    // nextInt() % 2 is -1, 0 or 1, its absolute value is 0 or 1, so the floor sets
                    // the hit to 1 or 2.
                    GameScreen.hpChange[GameScreen.roleIdx] = Math.abs(ArkGameCanvas.random.nextInt() % 2) + 1;
                }
                // 暴击
                if (ArkGameCanvas.rollPercent(GameScreen.typeCrit[GameScreen.roles[GameScreen.attackerIdx[0]].typeIdx]
                        + GameScreen.roleStatusValue[GameScreen.roles[GameScreen.attackerIdx[0]].slot][GameScreen.critStat])) {
                    // The crit chance is the type's crit plus the crit buff, passed to rollPercent
                    // directly with no 10000 scaling; critFlag stays set for the caller to read.
                    GameScreen.critFlag = true;
                    GameScreen.hpChange[GameScreen.roleIdx] *= 2;
                }
                // 伤害分给全体
                if (ArkGameCanvas.rollPercent(GameScreen.flagTable[GameScreen.roles[GameScreen.attackerIdx[0]].slot][3])) {
                    // The split divides this target's damage by the column 3 table value and
                    // copies the result to all three opponent slots: 150 divided by 3 puts 50 in
                    // each. A table value of 0 would throw ArithmeticException.
                    GameScreen.hpChange[GameScreen.roleIdx] /= ArkGameCanvas.lookupTableValue(GameScreen.roles[GameScreen.attackerIdx[0]].typeIdx, 3, -1);
                    GameScreen.hpChange[0] = GameScreen.hpChange[GameScreen.roleIdx];
                    GameScreen.hpChange[1] = GameScreen.hpChange[GameScreen.roleIdx];
                    GameScreen.hpChange[2] = GameScreen.hpChange[GameScreen.roleIdx];
                    // This class only ever sets allSplit to true, in either round.
                    GameScreen.allSplit = true;
                    GameScreen.splitAll = true;
                } else {
                    GameScreen.splitAll = false;
                }
                // 减伤分摊
                if (ArkGameCanvas.rollPercent(GameScreen.flagTable[GameScreen.roles[GameScreen.attackerIdx[0]].slot][2])) {
                    // lifeShare is the final per-target damage, after crit and split, divided by
                    // the column 2 value: 50 divided by 5 gives 10. Like the split, it throws on a
                    // zero divisor.
                    GameScreen.lifeShare = GameScreen.hpChange[GameScreen.roleIdx] / ArkGameCanvas.lookupTableValue(GameScreen.roles[GameScreen.attackerIdx[0]].typeIdx, 2, -1);
                    GameScreen.lifeFlag = true;
                } else {
                    GameScreen.lifeFlag = false;
                }
                // 偷取
                if (ArkGameCanvas.rollPercent(GameScreen.flagTable[GameScreen.roles[GameScreen.attackerIdx[0]].slot][6])) {
                    // The steal is capped at the opponent's goldValue, so the stock cannot go
                    // below zero if it starts non-negative. For example, a stock of 30 and a table
                    // value of 50 gives drain 30 and a stock of 0.
                    GameScreen.drain = ArkGameCanvas.lookupTableValue(GameScreen.roles[GameScreen.attackerIdx[0]].typeIdx, 6, -1);
                    if (GameScreen.drain > GameScreen.enemies[GameScreen.roleIdx].goldValue) {
                        GameScreen.drain = GameScreen.enemies[GameScreen.roleIdx].goldValue;
                    }
                    GameScreen.enemies[GameScreen.roleIdx].goldValue -= GameScreen.drain;
                    GameScreen.drainFlag = true;
                } else {
                    GameScreen.drainFlag = false;
                }
            } else {
                // A miss marks only the targeted enemy. The effect flags are written only on a
                // hit, so after a miss they keep the values from the last hit.
                GameScreen.missed[GameScreen.roleIdx] = true;
            }
        } else if (round == 1) {
            // Every role's defense is rebuilt each enemy round. The defense buff counts only while
            // its status counter is positive. The enemies' enemyDefense, by contrast, always
            // adds the status value.
            for (int i = 0; i < GameScreen.roles.length; i++) {
                // 基础防御值
                GameScreen.roleDefense[GameScreen.roles[i].slot] = GameScreen.typeDefense[GameScreen.roles[i].typeIdx];
                // The defence buff counts only while its status is above zero; applyItemEffect
                // sets that status to 3 when it grants a defence buff.
                if (GameScreen.roleStatus[GameScreen.roles[i].slot][GameScreen.defenseStat] > 0) {
                    GameScreen.roleDefense[GameScreen.roles[i].slot] += GameScreen.roleStatusValue[GameScreen.roles[i].slot][GameScreen.defenseStat];
                }
            }
            // The enemy's attack field stands in the hit term of this formula. The target's dodge
            // is typeDodge by type plus its dodge buff, taken out of 10000.
            if (ArkGameCanvas.rollPercent(
                    ((GameScreen.enemies[GameScreen.enemyOrder[0]].agilityBase + GameScreen.enemyStatusValue[GameScreen.enemyOrder[0]][GameScreen.hitStat]) * (10000 - (GameScreen.typeDodge[GameScreen.roles[GameScreen.enemyIdx].typeIdx] + GameScreen.roleStatusValue[GameScreen.roles[GameScreen.enemyIdx].slot][GameScreen.dodgeStat]))) / 10000)) {
                // 攻击
                GameScreen.enemyDamage = GameScreen.enemies[GameScreen.enemyOrder[0]].strengthBase
                        + GameScreen.enemyStatusValue[GameScreen.enemyOrder[0]][GameScreen.attackStat];
                if (ArkGameCanvas.rollPercent(GameScreen.enemyFlags[4])) {
                    GameScreen.enemyIgnoreDefenseFlag = true;
                    // Zeroing the defense here, before the damage below reads it, is what makes
                    // this roll ignore defense.
                    GameScreen.roleDefense[GameScreen.roles[GameScreen.enemyIdx].slot] = 0;
                } else {
                    GameScreen.enemyIgnoreDefenseFlag = false;
                }
                // 双倍功能
                if (ArkGameCanvas.rollPercent(GameScreen.enemyFlags[5])) {
                    GameScreen.enemyDoubleFlag = true;
                    // The enemy doubling is a fixed times two, while the party side multiplies by
                    // lookupTableValue column 5.
                    GameScreen.enemyDamage *= 2;
                } else {
                    GameScreen.enemyDoubleFlag = false;
                }
                if (ArkGameCanvas.rollPercent(GameScreen.enemyFlags[1])) {
                    // Only the shared roleSleeping flag changes; no sleep status arrays are
                    // written.
                    GameScreen.roleSleeping = true;
                } else {
                    GameScreen.roleSleeping = false;
                }
                // The enemy side orders its steps differently from round 0: subtract defence, then
                // halve, then crit, then floor. Damage 100 against defence 40 gives 60, halved
                // gives 30, and a crit gives 60.
                GameScreen.roleHpDelta[GameScreen.roles[GameScreen.enemyIdx].slot] = GameScreen.enemyDamage - GameScreen.roleDefense[GameScreen.roles[GameScreen.enemyIdx].slot];
                // 半减
                if (GameScreen.halveFlags[GameScreen.roles[GameScreen.enemyIdx].slot]) {
                    // Integer division truncates toward zero, so 61 becomes 30 and -21 becomes
                    // -10; a negative value here is lifted later by the floor.
                    GameScreen.roleHpDelta[GameScreen.roles[GameScreen.enemyIdx].slot] /= 2;
                }
                // 暴击
                if (ArkGameCanvas.rollPercent(GameScreen.enemies[GameScreen.enemyOrder[0]].critChance
                        + GameScreen.enemyStatusValue[GameScreen.enemyOrder[0]][GameScreen.critStat])) {
                    GameScreen.critFlag = true;
                    GameScreen.roleHpDelta[GameScreen.roles[GameScreen.enemyIdx].slot] *= 2;
                }
                // 保证伤害为正
                if (GameScreen.roleHpDelta[GameScreen.roles[GameScreen.enemyIdx].slot] <= 0) {
                    // The floor comes after crit here, so any non-positive result becomes 1 to 10:
                    // abs(nextInt() % 10) + 1 gives a value in that range.
                    GameScreen.roleHpDelta[GameScreen.roles[GameScreen.enemyIdx].slot] = Math.abs(ArkGameCanvas.random.nextInt() % 10) + 1;
                }
                // 如果角色中毒
                if (ArkGameCanvas.rollPercent(GameScreen.enemyFlags[0])) {
                    GameScreen.rolePoisoned = true;
                    GameScreen.roleStatus[GameScreen.roles[GameScreen.enemyIdx].slot][GameScreen.poisonStat] = 5;
                    GameScreen.roleStatusTurns[GameScreen.roles[GameScreen.enemyIdx].slot][GameScreen.poisonStat] = 5;
                    // Poison amount is a quarter of raw enemy damage after doubling and before
                    // defence: 100 gives 25.
                    GameScreen.roleStatusValue[GameScreen.roles[GameScreen.enemyIdx].slot][GameScreen.poisonStat] = (GameScreen.enemyDamage >> 2);
                } else {
                    GameScreen.rolePoisoned = false;
                }
                // 伤害分给全体
                if (ArkGameCanvas.rollPercent(GameScreen.enemyFlags[3])) {
                    // The divisor comes from getTableValue with tableRef instead of the attacker's
                    // type; the result is then chained into slots 0, 1 and 2, so all three end up
                    // equal. A divisor of 0 would throw ArithmeticException.
                    GameScreen.roleHpDelta[GameScreen.roles[GameScreen.enemyIdx].slot] /= ArkGameCanvas.getTableValue(3,
                            GameScreen.tableRef);
                    GameScreen.roleHpDelta[0] = GameScreen.roleHpDelta[GameScreen.roles[GameScreen.enemyIdx].slot];
                    GameScreen.roleHpDelta[1] = GameScreen.roleHpDelta[0];
                    GameScreen.roleHpDelta[2] = GameScreen.roleHpDelta[1];
                    GameScreen.allSplit = true;
                    GameScreen.enemySplitAll = true;
                } else {
                    GameScreen.enemySplitAll = false;
                }
                // 减伤分摊
                if (ArkGameCanvas.rollPercent(GameScreen.enemyFlags[2])) {
                    // enemyLifeShare is taken after the split and after the halving and crit
                    // above, so it reflects the final per-target value.
                    GameScreen.enemyLifeShare = GameScreen.roleHpDelta[GameScreen.roles[GameScreen.enemyIdx].slot]
                            / ArkGameCanvas.getTableValue(2, GameScreen.tableRef);
                    GameScreen.enemyLifeFlag = true;
                } else {
                    GameScreen.enemyLifeFlag = false;
                }
                // 偷取
                if (ArkGameCanvas.rollPercent(GameScreen.enemyFlags[6])) {
                    // The steal is capped by stealStock for the target's typeIdx, not its slot: a
                    // stock of 120 and a table value of 50 takes 50 and leaves 70.
                    GameScreen.stealAmount = ArkGameCanvas.getTableValue(6, GameScreen.tableRef);
                    if (GameScreen.stealAmount > GameScreen.stealStock[GameScreen.roles[GameScreen.enemyIdx].typeIdx]) {
                        GameScreen.stealAmount = GameScreen.stealStock[GameScreen.roles[GameScreen.enemyIdx].typeIdx];
                    }
                    GameScreen.stealStock[GameScreen.roles[GameScreen.enemyIdx].typeIdx] -= GameScreen.stealAmount;
                    GameScreen.stealFlag = true;
                } else {
                    GameScreen.stealFlag = false;
                }
            } else {
                // A miss marks the slot of the targeted role; roleHpDelta stays 0 from the reset
                // at the top.
                GameScreen.missed[GameScreen.roles[GameScreen.enemyIdx].slot] = true;
            }
        }
    }

    // 获取基础值的静态方法
    static int getBaseValue(int battleRoundTiming) {
        // Gives 30 for any battleRoundTiming.
        return 30;
    }
}
