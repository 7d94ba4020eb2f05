// Stand-in for the vendor's InMobi ad SDK, which no registry serves: only the members the
// vendor classes carried in src/main/java call.
package com.inmobi.commons.core.utilities.uid;

public class OAIDInfo {
    public String oaid;
    public boolean isSupportOaid;

    public void putOaid(String value) {
        oaid = value;
    }
}
