package br.com.dormevex.jdbaccesslib.dbobjects;

import java.util.Date;

import unnamed.DbRecord;
import unnamed.Table;
import unnamed.Column;

/** The persistable DbItemIdGenerator class. */
@Table(name = "ItemIdGenerator_IIG")
public class DbItemIdGenerator implements DbRecord {

	/**
	 * Primary key that the insert hands back; DbAdmMessage refers to this value through its
	 * IIG_COD_ItemId column.
	 */
	@Column(isPrimaryKey = true, name = "IIG_COD_ItemId", returnOnInsert = true)
	private Long m_code;

	@Column(name = "IIG_DTM_CreatedTime")
	private Date m_createdTime;

	/** Creates a DbItemIdGenerator instance. */
	public DbItemIdGenerator() {}


	/** Creates a DbItemIdGenerator from another instance.
	 *
	 *  @param  itemIdGenerator The original instance.
	 */
	public DbItemIdGenerator(DbItemIdGenerator itemIdGenerator) {
		copyFrom(itemIdGenerator);
	}


	/** Copies the state from another instance.
	 *
	 *  @param  record The original instance.
	 */
	@Override
	public void copyFrom(DbRecord record) {

		// Throws ClassCastException if the record is not a DbItemIdGenerator, and
		// NullPointerException on null.
		DbItemIdGenerator itemIdGenerator = (DbItemIdGenerator)record;

		m_code = itemIdGenerator.getCode();
		m_createdTime = itemIdGenerator.getCreatedTime();
		// The creation time is copied so later changes to the source's Date do not affect this
		// instance.
		if (m_createdTime != null) {
			m_createdTime = new Date(m_createdTime.getTime());
		}
	}


	/** Gets the unique DbItemIdGenerator code.
	 *
	 *  @return The unique DbItemIdGenerator code.
	 */
	public Long getCode() {
		return m_code;
	}


	/** Gets the DbItemIdGenerator creation timestamp.
	 *
	 *  @return The DbItemIdGenerator creation timestamp.
	 */
	public Date getCreatedTime() {
		return m_createdTime;
	}


	/** Sets the unique DbItemIdGenerator code.
	 *
	 *  @param  code The new unique DbItemIdGenerator code.
	 */
	public void setCode(Long code) {
		m_code = code;
	}


	/** Sets the DbItemIdGenerator creation timestamp.
	 *
	 *  @param  createdTime The new DbItemIdGenerator creation timestamp.
	 */
	public void setCreatedTime(Date createdTime) {
		// Stored as given, without the copy that copyFrom makes.
		m_createdTime = createdTime;
	}
}
