/*
 * An immutable role record the game passes to submitData; the constructor sets each field once,
 * and the getters only read them.
 */
package jy.sdk.shell.proxy;

/**
 * 游戏提交的角色数据，dataType：2 创建角色，3 进入游戏，4 角色升级
 */
public class JyUserExtraData {
    private final int dataType;
    private final String jyUid;
    private final String roleId;
    private final String roleName;
    private final int roleLevel;
    /**
     * An int here, unlike the String in JyPayParams; the tests pass 7 and the account centre page
     * reports it back as "7".
     */
    private final int serverId;
    private final String serverName;

    /**
     * The argument order matters. Example: (3, "100001", "r9", "剑客", 12, 7, "七区") is an enter-game
     * record for role r9 at level 12 on server 7.
     */
    public JyUserExtraData(int dataType, String jyUid, String roleId, String roleName, int roleLevel, int serverId, String serverName) {
        this.dataType = dataType;
        this.jyUid = jyUid;
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.serverId = serverId;
        this.serverName = serverName;
    }

    public int getDataType() {
        return dataType;
    }

    public String getJyUid() {
        return jyUid;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public int getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }
}
