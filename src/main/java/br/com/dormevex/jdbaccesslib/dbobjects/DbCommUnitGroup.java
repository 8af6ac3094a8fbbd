package br.com.dormevex.jdbaccesslib.dbobjects;

import unnamed.DbRecord;
import unnamed.Table;
import unnamed.Column;

/** The persistable DbCommUnitGroup class. */
@Table(name = "CommUnitGroup_CUG")
public class DbCommUnitGroup implements DbRecord {

	/**
	 * Primary key without returnOnInsert, so the caller must set it before insert.
	 */
	@Column(isPrimaryKey = true, name = "CUG_COD_CommUnitGroup")
	private Long m_commUnitGroup;

	/** Creates a DbCommUnitGroup instance. */
	public DbCommUnitGroup() {}


	/** Creates a DbCommUnitGroup from another instance.
	 *
	 *  @param  commUnitGroup The original instance.
	 */
	public DbCommUnitGroup(DbCommUnitGroup commUnitGroup) {
		copyFrom(commUnitGroup);
	}


	/** Copies the state from another instance.
	 *
	 *  @param  record The original instance.
	 */
	@Override
	public void copyFrom(DbRecord record) {

		// Throws ClassCastException if the record is some other type; the single key column is the
		// whole state.
		DbCommUnitGroup commUnitGroup = (DbCommUnitGroup)record;

		m_commUnitGroup = commUnitGroup.getCommUnitGroup();
	}


	/** Gets the unique DbCommUnitGroup ID.
	 *
	 *  @return The unique DbCommUnitGroup ID.
	 */
	public Long getCommUnitGroup() {
		return m_commUnitGroup;
	}


	/** Sets the unique DbCommUnitGroup ID.
	 *
	 *  @param  commUnitGroup The new unique DbCommUnitGroup ID.
	 */
	public void setCommUnitGroup(Long commUnitGroup) {
		m_commUnitGroup = commUnitGroup;
	}
}
