package br.com.dormevex.jdbaccesslib.dbobjects;

import java.util.Date;

import unnamed.DbRecord;
import unnamed.Table;
import unnamed.Column;

/** The persistable DbForm class. */
@Table(name = "Form_FRM")
public class DbForm implements DbRecord {

	/**
	 * Primary key without returnOnInsert, so the caller supplies the form code before insert.
	 */
	@Column(isPrimaryKey = true, name = "FRM_COD_Form")
	private Long m_code;

	@Column(name = "FRG_COD_FormGroup")
	private Long m_codeFormGroup;

	@Column(name = "FRM_DTM_CreatedTime")
	private Date m_createdTime;

	@Column(name = "FRM_TXT_FormDefinition")
	private String m_definition;

	@Column(name = "FRM_NUM_FormReply")
	private Integer m_formReply;

	@Column(name = "FRM_NUM_Number")
	private Integer m_number;

	@Column(name = "FRM_IDT_FormType")
	private Integer m_type;

	@Column(name = "FRM_NUM_Version")
	private Integer m_version;

	/** Creates a DbForm instance. */
	public DbForm() {}


	/** Creates a DbForm from another instance.
	 *
	 *  @param  form The original instance.
	 */
	public DbForm(DbForm form) {
		copyFrom(form);
	}


	/** Copies the state from another instance.
	 *
	 *  @param  record The original instance.
	 */
	@Override
	public void copyFrom(DbRecord record) {

		// Throws ClassCastException for other record types and NullPointerException on null.
		DbForm form = (DbForm)record;

		m_code = form.getCode();
		m_version = form.getVersion();
		m_createdTime = form.getCreatedTime();
		// The creation time is copied so the two forms never share a mutable Date; null stays
		// null.
		if (m_createdTime != null) {
			m_createdTime = new Date(m_createdTime.getTime());
		}
		m_definition = form.getDefinition();
		m_type = form.getType();
		m_number = form.getNumber();
		m_formReply = form.getFormReply();
		m_codeFormGroup = form.getCodeFormGroup();
	}


	/** Gets the unique DbForm code.
	 *
	 *  @return The unique DbForm code.
	 */
	public Long getCode() {
		return m_code;
	}


	/** Gets the DbForm form group code.
	 *
	 *  @return The DbForm form group code.
	 */
	public Long getCodeFormGroup() {
		return m_codeFormGroup;
	}


	/** Gets the DbForm creation timestamp.
	 *
	 *  @return The DbForm creation timestamp.
	 */
	public Date getCreatedTime() {
		// Returns the stored Date itself, so changes made by a caller reach this record.
		return m_createdTime;
	}


	/** Gets the DbForm definition.
	 *
	 *  @return The DbForm definition.
	 */
	public String getDefinition() {
		return m_definition;
	}


	/** Gets the DbForm form reply.
	 *
	 *  @return The DbForm form reply.
	 */
	public Integer getFormReply() {
		return m_formReply;
	}


	/** Gets the DbForm number.
	 *
	 *  @return The DbForm number.
	 */
	public Integer getNumber() {
		return m_number;
	}


	/** Gets the DbForm type.
	 *
	 *  @return The DbForm type.
	 */
	public Integer getType() {
		return m_type;
	}


	/** Gets the DbForm version.
	 *
	 *  @return The DbForm version.
	 */
	public Integer getVersion() {
		return m_version;
	}


	/** Sets the unique DbForm code.
	 *
	 *  @param  code The new unique DbForm code.
	 */
	public void setCode(Long code) {
		m_code = code;
	}


	/** Sets the DbForm form group code.
	 *
	 *  @param  codeFormGroup The new DbForm form group code.
	 */
	public void setCodeFormGroup(Long codeFormGroup) {
		m_codeFormGroup = codeFormGroup;
	}


	/** Sets the DbForm creation timestamp.
	 *
	 *  @param  createdTime The new DbForm creation timestamp.
	 */
	public void setCreatedTime(Date createdTime) {
		// Stored as given; only copyFrom makes a defensive copy of the Date.
		m_createdTime = createdTime;
	}


	/** Sets the DbForm definition.
	 *
	 *  @param  definition The new DbForm definition.
	 */
	public void setDefinition(String definition) {
		m_definition = definition;
	}


	/** Sets the DbForm form reply.
	 *
	 *  @param  formReply The new DbForm form reply.
	 */
	public void setFormReply(Integer formReply) {
		m_formReply = formReply;
	}


	/** Sets the DbForm number.
	 *
	 *  @param  number The new DbForm number.
	 */
	public void setNumber(Integer number) {
		m_number = number;
	}


	/** Sets the DbForm type.
	 *
	 *  @param  type The new DbForm type.
	 */
	public void setType(Integer type) {
		m_type = type;
	}


	/** Sets the DbForm version.
	 *
	 *  @param  version The new DbForm version.
	 */
	public void setVersion(Integer version) {
		m_version = version;
	}
}
