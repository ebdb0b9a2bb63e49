/*
 * Plain data holder: a name, a promo string and a list of RemotePrice entries.
 */
package com.evvirio.protocool.util.backup;

import java.util.List;

public class RemoteProduct {

    public String name;

    public String promo;

    public List<RemotePrice> prices;
}
