/*
 * Page-id mapping manager whose behaviour lives in static calls on
 * Acb85b8632ae5988e5a44ec9340a4fe24667fe85d. Each method passes three things: a fixed negative int
 * key, its receiver (this, or null when static), and its argument boxed, or null when there is
 * none. Methods with a result use l and cast what comes back, while void methods use v. The class
 * has no instance fields, and the only shared state is the static mMappingCache.
 */
package com.midatix.blesdk.manager;

import com.baidu.protect.sdk.Acb85b8632ae5988e5a44ec9340a4fe24667fe85d;
import com.midatix.blesdk.dao.KCPgIdDao;
import com.midatix.blesdk.model.KCPgIdMapping;

import java.io.Closeable;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * description：页id映射管理器
 * 使用本地数据库持久化缓存对应表
 * <p>
 * 方法体由加固运行时按编号执行
 */
final class KCPgIdManager {
    private static final String TAG = "KCPageIdManager";

    /**
     * Static, so one cache is shared by every caller in the process; ConcurrentHashMap allows
     * concurrent reads and writes without external locks and rejects null keys and values.
     */
    private static final ConcurrentHashMap<Long, KCPgIdMapping> mMappingCache = new ConcurrentHashMap();

    private KCPgIdManager() {
    }

    /**
     * Holder idiom: the JVM initialises this nested class, and so INSTANCE, only on first access,
     * and class initialisation is thread-safe, so at most one instance is built here.
     */
    private static class SingletonHolder {
        private static final KCPgIdManager INSTANCE = new KCPgIdManager();
    }

    public static KCPgIdManager getInstance() {
        return (KCPgIdManager) Acb85b8632ae5988e5a44ec9340a4fe24667fe85d.l(-16072, null, null);
    }


    private static void closeQuietly(Closeable dao) {
        Acb85b8632ae5988e5a44ec9340a4fe24667fe85d.v(-16069, null, (Object) dao);
    }

    private static KCPgIdMapping getMappingFromDao(final long id) {
        return (KCPgIdMapping) Acb85b8632ae5988e5a44ec9340a4fe24667fe85d.l(-16071, null, (Object) Long.valueOf(id));
    }

    /**
     * Unlike the static helpers, it passes this as receiver together with the dao.
     */
    private List<KCPgIdMapping> getPageIdLocal(final KCPgIdDao dao) {
        return (List) Acb85b8632ae5988e5a44ec9340a4fe24667fe85d.l(-16066, this, (Object) dao);
    }

    private List<KCPgIdMapping> getPageIdRemote(final String macAddress) {
        return (List) Acb85b8632ae5988e5a44ec9340a4fe24667fe85d.l(-16065, this, (Object) macAddress);
    }

    /**
     * The id is boxed with Long.valueOf before it is passed on; the result is a reference type, so
     * callers that unbox it need it non-null.
     */
    public static Long map(final long id) {
        return (Long) Acb85b8632ae5988e5a44ec9340a4fe24667fe85d.l(-16068, null, (Object) Long.valueOf(id));
    }

    private static Long mapUseDao(final long id) {
        return (Long) Acb85b8632ae5988e5a44ec9340a4fe24667fe85d.l(-16067, null, (Object) Long.valueOf(id));
    }

    public void getAllPageId(final String macAddress) {
        Acb85b8632ae5988e5a44ec9340a4fe24667fe85d.v(-16094, this, (Object) macAddress);
    }
}
