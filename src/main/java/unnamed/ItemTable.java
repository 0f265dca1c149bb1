/*
 * Holds fixed game item data in static int arrays that are filled once, when the class is first
 * initialized. The first static block builds a 63-row item table with 63 Chinese item names and 63
 * descriptions that share the same index order. The second block fills equipmentStats with twelve
 * three-value rows and sets rangeStats to ten values. Callers read the public static arrays
 * directly, so every caller shares the same row arrays, and an instance carries no state of its
 * own.
 */
package unnamed;

public final class ItemTable {
    /**
     * This initializer runs before the second static block because Java runs them in textual
     * order, so the twelve empty slots exist when that block fills them; a declaration placed
     * below the block would wipe the rows. The first value of row i matches the attack figure in
     * weapon item i's description, for example row 2 holds 60 and item 2 reads attack 60.
     */
    public static int[][] equipmentStats = new int[12][];
    /**
     * This stays null until the second static block runs. Its ten entries match the ten armor
     * items at indices 12 to 21, and positions 1 to 6 hold the defense figures 30 to 280 that
     * items 13 to 18 state in their descriptions.
     */
    public static int[] rangeStats;

    static {
        // The item table, names and descriptions below are built but never stored or used.
        int[][] itemTable = new int[63][];
        // Row i belongs to name i and description i. The third value numbers blocks 0 to 7 and
        // only ascends down the table. From row 35 onward the first value rises by one per row,
        // from 14 to 41.
        itemTable[0] = new int[]{0, 28, 0};
        itemTable[1] = new int[]{1, 30, 0};
        itemTable[2] = new int[]{2, 90, 0};
        itemTable[3] = new int[]{3, 180, 0};
        itemTable[4] = new int[]{1, 300, 0};
        itemTable[5] = new int[]{2, 450, 0};
        itemTable[6] = new int[]{3, 630, 0};
        itemTable[7] = new int[]{4, 1080, 0};
        itemTable[8] = new int[]{5, 1350, 0};
        itemTable[9] = new int[]{1, 840, 0};
        itemTable[10] = new int[]{2, 840, 0};
        itemTable[11] = new int[]{3, 840, 0};
        
        itemTable[12] = new int[]{6, 30, 1};
        itemTable[13] = new int[]{6, 90, 1};
        itemTable[14] = new int[]{6, 180, 1};
        itemTable[15] = new int[]{7, 300, 1};
        itemTable[16] = new int[]{7, 450, 1};
        itemTable[17] = new int[]{7, 630, 1};
        itemTable[18] = new int[]{8, 840, 1};
        itemTable[19] = new int[]{8, 1080, 1};
        itemTable[20] = new int[]{9, 1350, 1};
        itemTable[21] = new int[]{9, 1260, 1};
        
        // Block 2 covers rows 22 to 34. Here the first value repeats among 10 to 13 instead of
        // rising.
        itemTable[22] = new int[]{10, 360, 2};
        itemTable[23] = new int[]{11, 360, 2};
        itemTable[24] = new int[]{12, 600, 2};
        itemTable[25] = new int[]{12, 600, 2};
        itemTable[26] = new int[]{10, 600, 2};
        itemTable[27] = new int[]{12, 600, 2};
        itemTable[28] = new int[]{11, 600, 2};
        
        itemTable[29] = new int[]{10, 900, 2};
        itemTable[30] = new int[]{13, 900, 2};
        itemTable[31] = new int[]{13, 1260, 2};
        itemTable[32] = new int[]{11, 1680, 2};
        itemTable[33] = new int[]{10, 2160, 2};
        itemTable[34] = new int[]{13, 2700, 2};
        
        // Block 3 covers rows 35 to 42, whose descriptions restore health or magic, for example
        // row 35 adds 50 health.
        itemTable[35] = new int[]{14, 60, 3};
        itemTable[36] = new int[]{15, 180, 3};
        itemTable[37] = new int[]{16, 360, 3};
        itemTable[38] = new int[]{17, 1260, 3};
        
        itemTable[39] = new int[]{18, 50, 3};
        itemTable[40] = new int[]{19, 150, 3};
        itemTable[41] = new int[]{20, 300, 3};
        itemTable[42] = new int[]{21, 1050, 3};
        
        // Block 4 covers rows 43 to 47, whose descriptions each clear a status, for example row 43
        // cures poison.
        itemTable[43] = new int[]{22, 50, 4};
        itemTable[44] = new int[]{23, 150, 4};
        itemTable[45] = new int[]{24, 50, 4};
        itemTable[46] = new int[]{25, 150, 4};
        itemTable[47] = new int[]{26, 750, 4};
        
        // Blocks 5 and 6, rows 48 to 61, all carry the crafting-material description. Block 6
        // differs only in having 0 as its second value.
        itemTable[48] = new int[]{27, 1050, 5};
        itemTable[49] = new int[]{28, 750, 5};
        itemTable[50] = new int[]{29, 1050, 5};
        itemTable[51] = new int[]{30, 750, 5};
        itemTable[52] = new int[]{31, 1050, 5};
        itemTable[53] = new int[]{32, 750, 5};
        itemTable[54] = new int[]{33, 150, 5};
        itemTable[55] = new int[]{34, 300, 5};
        itemTable[56] = new int[]{35, 1400, 5};
        itemTable[57] = new int[]{36, 1050, 5};
        
        itemTable[58] = new int[]{37, 0, 6};
        itemTable[59] = new int[]{38, 0, 6};
        itemTable[60] = new int[]{39, 0, 6};
        itemTable[61] = new int[]{40, 0, 6};
        
        // The only block-7 row comes last, and its name and description both read money.
        itemTable[62] = new int[]{41, 1, 7};

        // Adding or removing an entry here means changing the item table and the descriptions at
        // the same index, so all three arrays keep a length of 63 and the same order.
        String[] itemNames = {
            "伞",
            "神剑破魔",
            "神剑誓言",
            "神剑正义",
            "神剑审判",
            "神剑圣灵",
            "神剑寒雪",
            "马桶搋子",
            "胜利之剑",
            "神剑炎魔",
            "神剑电掣",
            "神剑冷冽",
            "皇室铠甲",
            "白金铠甲",
            "圣堂铠甲",
            "辉火铠甲",
            "天启战甲",
            "圣十字铠甲",
            "光晕圣衣",
            "上帝的守护",
            "金甲虫铠甲",
            "白骨铠甲",
            "财神之魂",
            "经验符文",
            "嗜血魔戒",
            "百毒不侵",
            "不灭之炎",
            "活力之戒",
            "天使符文",
            "战神之魂",
            "守护手镯",
            "逆鳞手镯",
            "恶魔诅咒",
            "光明之魂",
            "回魂手镯",
            "草药",
            "高级草药",
            "红药瓶",
            "高级红药瓶",
            "药酒",
            "高级药酒",
            "伏尔加",
            "上等伏尔加",
            "解毒剂",
            "火把",
            "眼药水",
            "符咒",
            "万能药",
            "云母戒石",
            "红水晶",
            "玛瑙链石",
            "蓝水晶",
            "生命灵石",
            "极光水晶",
            "骷髅骨",
            "如意宝石",
            "亮红钻石",
            "恶魔之魂",
            "灵芝草",
            "屠龙爪",
            "狼牙",
            "生命圣水",
            "金钱"
        };

        // Each string starts with a full-width colon and is indexed by item row, like the names.
        String[] itemDescriptions = {
            "：一把破伞",
            "：初始武器",
            "：攻击力60",
            "：攻击力120",
            "：攻击力200",
            "：攻击力300",
            "：攻击力420",
            "：搞笑武器",
            "：极品装备",
            "：攻击力560",
            "：攻击力560",
            "：攻击力560",
            "：初始防具",
            "：防御力30",
            "：防御力60",
            "：防御力100",
            "：防御力150",
            "：防御力210",
            "：防御力280",
            "：精品防具",
            "：极品防具",
            "：高级防具",
            "：防御加10",
            "：攻击加10",
            "：增加暴击",
            "：增加闪避",
            "：增加攻防",
            "：勇气的证明",
            "：男子汉的勋章",
            "：攻击加50",
            "：防御加50",
            "：高级饰品",
            "：被诅咒的饰品",
            "：极品饰品",
            "：究级饰品",
            "：生命加50",
            "：生命加150",
            "：生命加50%",
            "：生命全满",
            "：魔法加50",
            "：魔法加150",
            "：魔法加50%",
            "：魔法全回复",
            "：解毒",
            "：解除冰冻",
            "：解除沉默",
            "：解除封印",
            "：解除全异常",
            "：合成道具",
            "：合成道具",
            "：合成道具",
            "：合成道具",
            "：合成道具",
            "：合成道具",
            "：合成道具",
            "：合成道具",
            "：合成道具",
            "：合成道具",
            "：合成道具",
            "：合成道具",
            "：合成道具",
            "：合成道具",
            "：金钱",
        };
    }
    
    static {
        // Rows 0, 7 and 8 have zero for both later values. The other rows come in groups of three,
        // pairing 1, 2 and 3 with a last value of 3, 6 or 9.
        equipmentStats[0] = new int[]{20, 0, 0};
        equipmentStats[1] = new int[]{20, 1, 3};
        equipmentStats[2] = new int[]{60, 2, 3};
        equipmentStats[3] = new int[]{120, 3, 3};
        equipmentStats[4] = new int[]{200, 1, 6};
        equipmentStats[5] = new int[]{300, 2, 6};
        equipmentStats[6] = new int[]{420, 3, 6};
        equipmentStats[7] = new int[]{720, 0, 0};
        equipmentStats[8] = new int[]{900, 0, 0};
        equipmentStats[9] = new int[]{560, 1, 9};
        equipmentStats[10] = new int[]{560, 2, 9};
        equipmentStats[11] = new int[]{560, 3, 9};
        rangeStats = new int[]{10, 30, 60, 100, 150, 210, 280, 360, 450, 450};
    }

    /**
     * No setup is needed here, because all the data is static and the class is initialized before
     * this constructor first runs.
     */
    public ItemTable() {
        // Built but never used.
        int[] values = {50, 150, 1, 2, 50, 150, 1, 2};
    }

}
