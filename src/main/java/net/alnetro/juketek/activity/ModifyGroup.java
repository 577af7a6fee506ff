package net.alnetro.juketek.activity;

/**
 * Describes one group change: its name, its id and whether it is added, removed or modified.
 */
final class ModifyGroup {
    public enum Type{
        add,remove,modify;
    }
    public ModifyGroup(String name, String id, Type type) {
        this.groupName = name;
        this.groupId = id;
        this.type = type;
    }

    public String groupName;
    public String groupId;
    public Type type;
}
