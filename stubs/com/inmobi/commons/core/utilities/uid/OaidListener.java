// Stand-in for the vendor's InMobi ad SDK, which no registry serves: only the members the
// vendor classes carried in src/main/java call.
package com.inmobi.commons.core.utilities.uid;

import androidx.annotation.Nullable;

public interface OaidListener {
    void onOaidFetched(@Nullable OAIDInfo oaidInfo);
}
