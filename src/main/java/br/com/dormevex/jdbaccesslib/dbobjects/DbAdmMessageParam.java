package br.com.dormevex.jdbaccesslib.dbobjects;

import unnamed.DbRecord;
import unnamed.Table;
import unnamed.Column;

/** The persistable DbAdmMessageParam class. */
@Table(name = "AdministrativeMsgParam_AMP")
public class DbAdmMessageParam implements DbRecord {

	/**
	 * Refers to the administrative message code, which is the primary key column of the
	 * AdministrativeMsg_ADM table.
	 */
	@Column(name = "ADM_COD_AdministrativeMsg")
	private Long m_admMessageCode;

	/**
	 * Primary key that the insert hands back; a new parameter normally leaves it null until
	 * stored.
	 */
	@Column(isPrimaryKey = true, name = "AMP_COD_AdministrativeMsgParam", returnOnInsert = true)
	private Long m_code;

	@Column(name = "AMP_NUM_ParameterId")
	private Integer m_paramId;

	@Column(name = "AMP_TXT_Value")
	private String m_paramValue;

	/** Creates a DbAdmMessageParam instance. */
	public DbAdmMessageParam() {}


	/** Creates a DbAdmMessageParam from another instance.
	 *
	 *  @param  admMessageParam The original instance.
	 */
	public DbAdmMessageParam(DbAdmMessageParam admMessageParam) {
		copyFrom(admMessageParam);
	}


	/** Copies the state from another instance.
	 *
	 *  @param  record The original instance.
	 */
	@Override
	public void copyFrom(DbRecord record) {

		// Throws ClassCastException for any other record type, and NullPointerException on null.
		DbAdmMessageParam admMessageParam = (DbAdmMessageParam)record;

		// All four columns are copied as is; the String value is immutable, so sharing it is
		// harmless.
		m_code = admMessageParam.getCode();
		m_admMessageCode = admMessageParam.getAdmMessageCode();
		m_paramId = admMessageParam.getParamId();
		m_paramValue = admMessageParam.getParamValue();
	}


	/** Gets the DbAdmMessageParam administrative message code.
	 *
	 *  @return The DbAdmMessageParam administrative message code.
	 */
	public Long getAdmMessageCode() {
		return m_admMessageCode;
	}


	/** Gets the unique DbAdmMessageParam code.
	 *
	 *  @return The unique DbAdmMessageParam code.
	 */
	public Long getCode() {
		return m_code;
	}


	/** Gets the DbAdmMessageParam parameter identifier.
	 *
	 *  @return The DbAdmMessageParam parameter identifier.
	 */
	public Integer getParamId() {
		return m_paramId;
	}


	/** Gets the DbAdmMessageParam parameter value.
	 *
	 *  @return The DbAdmMessageParam parameter value.
	 */
	public String getParamValue() {
		return m_paramValue;
	}


	/** Sets the DbAdmMessageParam administrative message code.
	 *
	 *  @param  admMessageCode The new DbAdmMessageParam administrative message
	 *  					   code.
	 */
	public void setAdmMessageCode(Long admMessageCode) {
		m_admMessageCode = admMessageCode;
	}


	/** Sets the unique DbAdmMessageParam code.
	 *
	 *  @param  code The new unique DbAdmMessageParam code.
	 */
	public void setCode(Long code) {
		m_code = code;
	}


	/** Sets the DbAdmMessageParam parameter identifier.
	 *
	 *  @param  paramId The new DbAdmMessageParam parameter identifier.
	 */
	public void setParamId(Integer paramId) {
		m_paramId = paramId;
	}


	/** Sets the DbAdmMessageParam parameter value.
	 *
	 *  @param  paramValue The new DbAdmMessageParam parameter value.
	 */
	public void setParamValue(String paramValue) {
		m_paramValue = paramValue;
	}
}
