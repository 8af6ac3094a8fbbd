package br.com.dormevex.jdbaccesslib.dbobjects;

import unnamed.DbRecord;
import unnamed.Table;
import unnamed.Column;

/** The persistable DbFormGroup class. */
@Table(name = "FormGroup_FRG")
public class DbFormGroup implements DbRecord {

	/**
	 * Primary key without returnOnInsert, so the caller sets it before the row is inserted.
	 */
	@Column(isPrimaryKey = true, name = "FRG_COD_FormGroup")
	private Long m_formGroup;

	/** Creates a DbFormGroup instance. */
	public DbFormGroup() {}


	/** Creates a DbFormGroup from another instance.
	 *
	 *  @param  formGroup The original instance.
	 */
	public DbFormGroup(DbFormGroup formGroup) {
		copyFrom(formGroup);
	}


	/** Copies the state from another instance.
	 *
	 *  @param  record The original instance.
	 */
	@Override
	public void copyFrom(DbRecord record) {

		// Throws ClassCastException for any other record type; the one key column is the whole
		// state.
		DbFormGroup formGroup = (DbFormGroup)record;

		m_formGroup = formGroup.getFormGroup();
	}


	/** Gets the unique DbFormGroup ID.
	 *
	 *  @return The unique DbFormGroup ID.
	 */
	public Long getFormGroup() {
		return m_formGroup;
	}


	/** Sets the unique DbFormGroup ID.
	 *
	 *  @param  formGroup The new unique DbFormGroup ID.
	 */
	public void setFormGroup(Long formGroup) {
		m_formGroup = formGroup;
	}
}
