/*
 * Holds an item as a category and an id, and looks up its name, description and stats in
 * GameDataLoader tables chosen by category. Category 0 uses the second-skill text and stats,
 * category 1 the third-skill ones, and category 2 the first-skill ones. create is the factory that
 * sets the category, id and a packed code, and for categories 0 and 1 also copies a list row and
 * sets two fixed values. Two items are equal when their names match.
 */
package unnamed;

public final class Item {
    /**
     * Index 0 holds the category, 1 the id and 3 the packed code, while create sets 4 and 5 for
     * categories 0 and 1; every other entry stays 0.
     */
    public short[] attributes;
    /**
     * Per-item copy of a list row. create fills it for categories 0 and 1, and getValues returns
     * it for category 0.
     */
    private short[] templateData;

    public Item() {
        this.attributes = new short[12];
        this.templateData = new short[12];
    }

    public static Item create(short category, short id) {
        Item item = new Item();
        item.attributes[0] = category;
        item.attributes[1] = id;
        // The category sits above a 12-bit id. Category 1 with id 5 packs to 4096 + 5 = 4101, and
        // an id of 4096 or more would spill into the category bits.
        item.attributes[3] = (short) (category << 12 | id);
        if (item.attributes[0] == 0) {
            // Copies 12 entries into this item's own array, so the source row must hold at least
            // 12 entries or arraycopy throws.
            System.arraycopy(
                    GameDataLoader.thirdSkillList[item.attributes[1]],
                    0,
                    item.templateData, 0, item.templateData.length);
            item.attributes[4] = 1;
            item.attributes[5] = 10;
        } else if (item.attributes[0] == 1) {
            System.arraycopy(
                    GameDataLoader.fourthSkillList[item.attributes[1]],
                    0,
                    item.templateData, 0, item.templateData.length);
            item.attributes[4] = 1;
            item.attributes[5] = 6;
        }

        return item;
    }

    /**
     * Same kind means same name, so two ids that share a name count as one kind; equals applies
     * the same test.
     */
    public static final boolean isSameKind(Item first, Item second) {
        return (first.getName()).equals(second.getName());
    }

    public final String getName() {
        StringBuffer buffer = new StringBuffer();
        // Column 0 of the category's text row is the name and column 2 the description; an unknown
        // category gets a fixed fallback string.
        switch (this.attributes[0]) {
            case 0:
                buffer.append(
                        GameDataLoader.secondSkillText[this.attributes[1]][0]);
                break;
            case 1:
                buffer.append(
                        GameDataLoader.thirdSkillText[this.attributes[1]][0]);
                break;
            case 2:
                buffer.append(
                        GameDataLoader.firstSkillText[this.attributes[1]][0]);
                break;
            default:
                buffer.append("未命名");
        }

        return buffer.toString();
    }

    public final short getId() {
        return this.attributes[1];
    }

    public final short getLevelValue(int level) {
        short value;
        switch (this.attributes[0]) {
            case 0:
                value = GameDataLoader.secondSkillStats[this.attributes[1]][2];
                break;
            case 1:
                value = GameDataLoader.thirdSkillStats[this.attributes[1]][2];
                break;
            case 2:
                value = GameDataLoader.firstSkillStats[this.attributes[1]][2];
                break;
            default:
                value = -1;
        }

        return value;
    }

    public final short[] getValues() {
        short[] values;
        switch (this.attributes[0]) {
            case 0:
                values = this.templateData;
                break;
            case 1:
                // Returns the shared table row itself, so a write through it changes that row for
                // every item with this id.
                values = GameDataLoader.fourthSkillList[this.attributes[1]];
                break;
            case 2:
                values = GameDataLoader.firstSkillList[this.attributes[1]];
                break;
            default:
                values = null;
        }

        return values;
    }

    public final String getDescription() {
        String description;
        switch (this.attributes[0]) {
            case 0:
                description = GameDataLoader.secondSkillText[this.attributes[1]][2];
                break;
            case 1:
                description = GameDataLoader.thirdSkillText[this.attributes[1]][2];
                break;
            case 2:
                description = GameDataLoader.firstSkillText[this.attributes[1]][2];
                break;
            default:
                description = "无描述";
        }

        return description;
    }

    /**
     * Reads column 3 for categories 0 and 1 but column 1 for category 2, and gives -1 for any
     * other category.
     */
    public final short getAltValue() {
        short value;
        switch (this.attributes[0]) {
            case 0:
                value = GameDataLoader.secondSkillStats[this.attributes[1]][3];
                break;
            case 1:
                value = GameDataLoader.thirdSkillStats[this.attributes[1]][3];
                break;
            case 2:
                value = GameDataLoader.firstSkillStats[this.attributes[1]][1];
                break;
            default:
                value = -1;
        }

        return value;
    }

    public final short getPacked() {
        return this.attributes[3];
    }

    @Override
    public final boolean equals(Object other) {
        // The same reference skips the name comparison; null or a non-Item argument gives false.
        return other instanceof Item
                && (this == other || this.getName().equals(((Item) other).getName()));
    }

    static {
        int[] slots = new int[]{1, 3};
        String[] attributeNames = new String[]{"生命值", "最大生命值", "体力值", "最大体力值", "攻击力", "防御力",
                "暴击率", "移动速率", "掉宝率", "攻击加成", "防御加成", "经验"};
        short[] range = new short[]{0, 30};
        int[][] upgradeCosts = new int[][]{{50, 41}, {40, 41}, {30, 31},
                {30, 21}, {30, 26}, {30, 31}};
        String[] gemNames = new String[]{"攻击石", "防御石", "暴击石", "宝箱之石"};
        String[] gemStats = new String[]{"攻击力", "防御力", "暴击率", "宝箱等级"};
        String[] gemEffects = new String[]{"攻击+10%", "防御+4", "暴击+2%", "宝箱升一级"};
        String[] upgradeMessages = new String[]{"该武器已到顶级,不能升级了.", "宝石不足,不能升级.", "恭喜你,升级成功了!"};
    }
}
