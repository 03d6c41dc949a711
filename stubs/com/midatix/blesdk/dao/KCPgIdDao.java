// Stand-in for the MidaTix pen SDK's core (com.midatix.blesdk), missing here: only the members this app calls.
package com.midatix.blesdk.dao;

import com.midatix.blesdk.dao.base.BaseRepository;
import com.midatix.blesdk.model.KCPgIdMapping;

/** The page-id mappings' table; only named by KCPgIdManager. */
public abstract class KCPgIdDao extends BaseRepository<KCPgIdMapping> {
}
