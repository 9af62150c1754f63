// Stand-in for the platform's page cache wrapper: reads through to a page cache.
package kd.wtc.wtbs.common.util;

import kd.bos.form.IPageCache;

public class WTCPageCache {

    private final IPageCache pageCache;

    public WTCPageCache(IPageCache pageCache) {
        this.pageCache = pageCache;
    }

    public String get(String key) {
        return pageCache.get(key);
    }
}
