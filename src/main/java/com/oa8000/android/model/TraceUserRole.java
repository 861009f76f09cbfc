/*
 * Serializable id/name pair for one role; both fields are null until set.
 */
package com.oa8000.android.model;

import java.io.Serializable;

/**
 * 流程下一步可选的一个角色
 */
public class TraceUserRole implements Serializable {

    /**
     * A fixed stream version keeps serialized roles compatible while the fields stay the same.
     */
    private static final long serialVersionUID = 1L;

    private String roleId;
    private String roleName;


    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }
}
