package model;

/**
 * The account's membership: the display name of its plan and its level ("None", "FirstLevel",
 * "SecondLevel" or "ThirdLevel").
 */
public class MemberInfo {
    public final String name;
    public final String level;

    public MemberInfo(String name, String level) {
        this.name = name;
        this.level = level;
    }

    @Override
    public String toString() {
        return "MemberInfo{name=" + name + ", level=" + level + "}";
    }
}
