/*
 * Holds a project name, a list of GateInfo children and an integer type that starts at 0. The
 * no-argument constructor leaves the name and the list null, while the three-argument constructor
 * sets all three fields at once.
 */
package com.fenlanor.mclient.client.beans;

import java.util.ArrayList;
import java.util.List;

public class AllUnitList {
    public String project_name;

    public List<GateInfo> children;

    public int type = 0;

    public AllUnitList() {
    }

    public List<GateInfo> getChildren() {
        return children;
    }

    public String getProject_name() {
        return project_name;
    }

    public int getType() {
        return type;
    }

    /**
     * Accepts only an ArrayList, while the field, the getter and the constructor use the wider
     * List type, so any List passed to the constructor can be replaced here only by an ArrayList.
     */
    public void setChildren(ArrayList<GateInfo> children) {
        this.children = children;
    }

    public void setProject_name(String project_name) {
        this.project_name = project_name;
    }

    public void setType(int type) {
        this.type = type;
    }


    public AllUnitList(String project_name, List<GateInfo> children, int type) {
        this.project_name = project_name;
        this.children = children;
        this.type = type;
    }
}
