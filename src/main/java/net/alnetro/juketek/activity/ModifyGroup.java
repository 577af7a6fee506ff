package net.alnetro.juketek.activity;

/**
 * Describes one group change: its old name, its new name and whether it is added, removed or
 * modified.
 */
final class ModifyGroup {
    public enum Type{
        add,remove,modify;
    }
    public ModifyGroup(String oldName, String newName, Type type) {
        this.oldName = oldName;
        this.newName = newName;
        this.type = type;
    }

    public String oldName;
    public String newName;
    public Type type;
}
