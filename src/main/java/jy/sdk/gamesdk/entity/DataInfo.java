/*
 * Holds one report record: a module number, an operation code and ten optional string fields kept
 * in one array. The getters and setters for extendN map to slot N-1, and the varargs constructor
 * fills the slots in order.
 */
package jy.sdk.gamesdk.entity;

/**
 * 数据上报记录: 模块号、操作码和至多10个扩展字段
 */
public class DataInfo {
    private int id;
    private int moduleId;
    private int optCode;
    /**
     * Fixed at ten slots; any slot never filled stays null.
     */
    private final String[] ext = new String[10];

    public DataInfo() {
    }

    // 扩展参数依次填入extend1..extend10
    public DataInfo(int moduleId, int optCode, String... extend) {
        this.moduleId = moduleId;
        this.optCode = optCode;
        for (int i = 0; i < extend.length && i < ext.length; i++) {
            ext[i] = extend[i];
        }
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public int getModuleId() { return moduleId; }
    public void setModuleId(int moduleId) { this.moduleId = moduleId; }
    public int getOptCode() { return optCode; }
    public void setOptCode(int optCode) { this.optCode = optCode; }

    public String getExtend1() { return ext[0]; }
    public String getExtend2() { return ext[1]; }
    public String getExtend3() { return ext[2]; }
    public String getExtend4() { return ext[3]; }
    public String getExtend5() { return ext[4]; }
    public String getExtend6() { return ext[5]; }
    public String getExtend7() { return ext[6]; }
    public String getExtend8() { return ext[7]; }
    public String getExtend9() { return ext[8]; }
    public String getExtend10() { return ext[9]; }

    public void setExtend1(String v) { ext[0] = v; }
    public void setExtend2(String v) { ext[1] = v; }
    public void setExtend3(String v) { ext[2] = v; }
    public void setExtend4(String v) { ext[3] = v; }
    public void setExtend5(String v) { ext[4] = v; }
    public void setExtend6(String v) { ext[5] = v; }
    public void setExtend7(String v) { ext[6] = v; }
    public void setExtend8(String v) { ext[7] = v; }
    public void setExtend9(String v) { ext[8] = v; }
    public void setExtend10(String v) { ext[9] = v; }
}
