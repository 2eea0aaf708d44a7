/*
 * Plain value object for one classification entry: a numeric enabled flag, level and sort order,
 * the ids of the entry and its parent, a name and a code, plus two booleans. Each method reads or
 * writes exactly one field, with no checks.
 */
package com.sobot.callbase.model;

public class SobotSummaryClassifies {
    private int enabled;
    private int classifyLevel;
    private int sort;
    /**
     * The parent id, like level, sort, name and code, has no setter in this class, so callers can
     * only read it.
     */
    private String classifyParentId;
    private String id;
    private String classifyName;
    private String classifyCode;
    private boolean checked;
    private boolean hasSonDirectory;

    public int getEnabled() {
        return enabled;
    }

    public void setEnabled(int enabled) {
        this.enabled = enabled;
    }

    public int getClassifyLevel() {
        return classifyLevel;
    }

    public int getSort() {
        return sort;
    }

    public String getClassifyParentId() {
        return classifyParentId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getClassifyName() {
        return classifyName;
    }

    public String getClassifyCode() {
        return classifyCode;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isHasSonDirectory() {
        return hasSonDirectory;
    }

    public void setHasSonDirectory(boolean hasSonDirectory) {
        this.hasSonDirectory = hasSonDirectory;
    }
}
