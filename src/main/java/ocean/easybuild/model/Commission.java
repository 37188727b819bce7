/*
 * Holds one building commission: a rectangular area between two corner locations, its fixed name,
 * description and reward, a duration in days, a status, a contractor and partners (addPartner
 * admits at most one), and separate entry and build permission modes, each with its own name list.
 * isAllowedToEnter and isAllowedToBuild both go through isAllowed, which lets builders pass before
 * the mode is looked at. setStatus records the start time the first time the commission goes into
 * progress, and getRemainingDays counts whole days from that time. The list getters return the
 * live lists, while the list setters store copies.
 */
package ocean.easybuild.model;

import java.util.ArrayList;
import java.util.List;

import ocean.easybuild.utils.LangManager;

import org.bukkit.Location;

/**
 * 建筑委托：一块区域及其名称、描述、工期、报酬、状态、建设者与权限设置
 */
public class Commission {

    // 委托状态
    public enum Status {
        /**
         * Display names here are fixed text, unlike the approval and rejection messages below,
         * which come from LangManager.
         */
        UNCONTRACTED("未承包"),
        IN_PROGRESS("建设中"),
        COMPLETED("已完工");

        private final String displayName;

        Status(String displayName) {
            this.displayName = displayName;
        }

        public String getDisplayName() {
            return displayName;
        }
    }

    // 进入/建造权限模式
    public enum PermissionMode {
        OPEN,    // 开启（所有人）
        CLOSED,  // 关闭（仅建设者）
        CUSTOM   // 自定义（建设者与名单内玩家）
    }

    /**
     * 86,400,000 milliseconds; getRemainingDays divides elapsed milliseconds by it, so part of a
     * day counts as no day.
     */
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private final String id;
    private final String name;
    private final String description;
    private final Location pos1;
    private final Location pos2;
    /**
     * Not final so the duration can be lengthened later; remaining days are worked out from it on
     * every call, so a change shows at once.
     */
    private int duration;
    private final double reward;
    private Status status = Status.UNCONTRACTED;
    /**
     * Null until someone contracts; isBuilder calls playerName.equals(contractor), so a null
     * contractor matches no name.
     */
    private String contractor;
    /**
     * addPartner keeps this at one entry, but setPartners stores whatever list it is given.
     */
    private List<String> partners = new ArrayList<>();
    /**
     * Zero means no start has been recorded; setStatus uses that to decide whether to stamp the
     * current time.
     */
    private long startTime;
    /**
     * Defaults to construction time; setCreateTime lets stored data put the earlier time back.
     */
    private long createTime = System.currentTimeMillis();
    private PermissionMode entryPermissionMode = PermissionMode.OPEN;
    private PermissionMode buildPermissionMode = PermissionMode.CLOSED;
    private List<String> entryWhitelist = new ArrayList<>();
    private List<String> buildWhitelist = new ArrayList<>();
    /**
     * Looked up through LangManager.tr when each Commission is constructed, so both defaults are
     * in whichever language is active at that moment.
     */
    private String approvalMessage = LangManager.tr("approval_msg.default");
    private String rejectionMessage = LangManager.tr("rejection_msg.default");

    public Commission(String id, String name, String description, Location pos1, Location pos2, int duration, double reward) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.pos1 = pos1;
        this.pos2 = pos2;
        this.duration = duration;
        this.reward = reward;
    }

    /**
     * 剩余工期：工期减去开工以来的整天数，不小于0
     */
    public int getRemainingDays() {
        // Example: a start 2 days and 1 second ago gives 2 whole days passed, so a 7-day duration
        // leaves 5. With startTime still 0, the time since the epoch is counted and the result
        // clamps to 0.
        long daysPassed = (System.currentTimeMillis() - startTime) / DAY_MILLIS;
        // The clamp keeps an overdue commission at 0; for instance, 30 days passed on a 7-day
        // duration gives 0, not -23.
        return (int) Math.max(0, duration - daysPassed);
    }

    /**
     * 坐标是否在委托区域内：同一世界，方块X、Z坐标在两角之间（含边界），不计高度
     */
    public boolean isInRegion(Location location) {
        // A point in another world is outside even when its X and Z match.
        if (!location.getWorld().equals(pos1.getWorld())) {
            return false;
        }
        // getBlockX and getBlockZ floor the coordinates, so 10.9 becomes block 10 and -0.1 becomes
        // block -1.
        int x = location.getBlockX();
        int z = location.getBlockZ();
        // Taking min and max means the two corners may be given in any order; both edges are
        // inside and Y is never looked at.
        return x >= Math.min(pos1.getBlockX(), pos2.getBlockX()) && x <= Math.max(pos1.getBlockX(), pos2.getBlockX())
                && z >= Math.min(pos1.getBlockZ(), pos2.getBlockZ()) && z <= Math.max(pos1.getBlockZ(), pos2.getBlockZ());
    }

    /**
     * 是否为建设者（承包人或合作伙伴）
     */
    public boolean isBuilder(String playerName) {
        return playerName.equals(contractor) || partners.contains(playerName);
    }

    public boolean isAllowedToEnter(String playerName) {
        return isAllowed(playerName, entryPermissionMode, entryWhitelist);
    }

    public boolean isAllowedToBuild(String playerName) {
        return isAllowed(playerName, buildPermissionMode, buildWhitelist);
    }

    /**
     * Builders pass under every mode. OPEN lets anyone through, CLOSED falls to the last line and
     * returns false, and CUSTOM admits only names in the given list. The list is consulted only in
     * CUSTOM mode.
     */
    private boolean isAllowed(String playerName, PermissionMode mode, List<String> whitelist) {
        if (isBuilder(playerName) || mode == PermissionMode.OPEN) {
            return true;
        }
        return mode == PermissionMode.CUSTOM && whitelist.contains(playerName);
    }

    /**
     * 添加合作伙伴，最多1个合作伙伴
     */
    public boolean addPartner(String playerName) {
        // Refuses whenever a partner already exists, whoever it is; the name is not compared with
        // the contractor or the current partner.
        if (!partners.isEmpty()) {
            return false;
        }
        partners.add(playerName);
        return true;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public Location getPos1() {
        return pos1;
    }

    public Location getPos2() {
        return pos2;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public double getReward() {
        return reward;
    }

    public Status getStatus() {
        return status;
    }

    /**
     * 进入建设中且尚未记录开工时间时，以当前时间为开工时间
     */
    public void setStatus(Status status) {
        this.status = status;
        // The zero check keeps the first start time when a commission goes back into progress, for
        // example after an extension, so the days are still counted from the first start.
        if (status == Status.IN_PROGRESS && startTime == 0) {
            startTime = System.currentTimeMillis();
        }
    }

    public String getContractor() {
        return contractor;
    }

    public void setContractor(String contractor) {
        this.contractor = contractor;
    }

    /**
     * Returns the live list, so callers that change it change who isBuilder accepts.
     */
    public List<String> getPartners() {
        return partners;
    }

    public void setPartners(List<String> partners) {
        // Copies the given list, so later changes to the caller's list do not reach the
        // commission.
        this.partners = new ArrayList<>(partners);
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public PermissionMode getEntryPermissionMode() {
        return entryPermissionMode;
    }

    public void setEntryPermissionMode(PermissionMode entryPermissionMode) {
        this.entryPermissionMode = entryPermissionMode;
    }

    public PermissionMode getBuildPermissionMode() {
        return buildPermissionMode;
    }

    public void setBuildPermissionMode(PermissionMode buildPermissionMode) {
        this.buildPermissionMode = buildPermissionMode;
    }

    /**
     * Live list; changes made through it affect isAllowedToEnter in CUSTOM mode.
     */
    public List<String> getEntryWhitelist() {
        return entryWhitelist;
    }

    public void setEntryWhitelist(List<String> entryWhitelist) {
        this.entryWhitelist = new ArrayList<>(entryWhitelist);
    }

    public List<String> getBuildWhitelist() {
        return buildWhitelist;
    }

    public void setBuildWhitelist(List<String> buildWhitelist) {
        this.buildWhitelist = new ArrayList<>(buildWhitelist);
    }

    public String getApprovalMessage() {
        return approvalMessage;
    }

    public void setApprovalMessage(String approvalMessage) {
        this.approvalMessage = approvalMessage;
    }

    public String getRejectionMessage() {
        return rejectionMessage;
    }

    public void setRejectionMessage(String rejectionMessage) {
        this.rejectionMessage = rejectionMessage;
    }
}
