/*
 * Mutable record of one service entry, filled field by field through its setters while the XML
 * list is read, then read back through its getters. No constructor sets anything, so a field never
 * assigned keeps its Java default: 0 for network and type, null for name and code, false for the
 * four flags.
 */
package app.service;

public final class ServiceInfo
{
    /**
     * Compared with type against the caller's values to decide whether this entry is kept.
     */
    private int network;
    private int type;

    private String name;
    private String code;
    private boolean number;
    private boolean contacts;
    private boolean amount;
    private boolean suffix;

    public final java.lang.String getCode() {
        return this.code;
    }

    public final java.lang.String getName() {
        return this.name;
    }

    public final int getNetwork() {
        return this.network;
    }

    public final int getType() {
        return this.type;
    }

    public final boolean getAmount() {
        return this.amount;
    }

    public final boolean getContacts() {
        return this.contacts;
    }

    public final boolean getNumber() {
        return this.number;
    }

    public final boolean getSuffix() {
        return this.suffix;
    }

    public final void setAmount(boolean z) {
        this.amount = z;
    }

    public final void setCode(java.lang.String str) {
        this.code = str;
    }

    public final void setContacts(boolean z) {
        this.contacts = z;
    }

    public final void setName(java.lang.String str) {
        this.name = str;
    }

    public final void setNetwork(int i) {
        this.network = i;
    }

    public final void setNumber(boolean z) {
        this.number = z;
    }

    public final void setSuffix(boolean z) {
        this.suffix = z;
    }

    public final void setType(int i) {
        this.type = i;
    }

}
