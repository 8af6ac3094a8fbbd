package br.com.dormevex.jdbaccesslib.dbobjects;

import java.util.Date;

import unnamed.DbRecord;
import unnamed.Table;
import unnamed.Column;

/** The persistable DbAdmMessage class. */
@Table(name = "AdministrativeMsg_ADM")
public class DbAdmMessage implements DbRecord {

	/**
	 * Primary key that the insert hands back, so it is normally left null before the row is first
	 * stored.
	 */
	@Column(isPrimaryKey = true, name = "ADM_COD_AdministrativeMsg", returnOnInsert = true)
	private Long m_code;

	@Column(name = "MGP_COD_MsgPriority")
	private Long m_codeMsgPriority;

	@Column(name = "MGS_COD_MsgStatus")
	private Long m_codeMsgStatus;

	@Column(name = "MGT_COD_MsgType")
	private Long m_codeMsgType;

	@Column(name = "ADM_DTM_CreatedTime")
	private Date m_createdTime;

	@Column(name = "ADM_NUM_ExtDevMessageId")
	private Integer m_extDevMessageId;

	@Column(name = "ADM_NUM_Gmn")
	private Long m_gmn;

	@Column(name = "IIG_COD_ItemId")
	private Long m_itemId;

	@Column(name = "ADM_DTM_LastStatusTime")
	private Date m_lastStatusTime;

	@Column(name = "MIG_COD_MsgId")
	private Long m_messageId;

	@Column(name = "ADM_NUM_TransmittedChannel")
	private Integer m_transmittedChannel;

	/** Creates a DbAdmMessage instance. */
	public DbAdmMessage() {}


	/** Creates a DbAdmMessage from another instance.
	 *
	 *  @param  admMessage The original instance.
	 */
	public DbAdmMessage(DbAdmMessage admMessage) {
		// The copy shares only the immutable Long, Integer and String values; both Date fields get
		// new objects.
		copyFrom(admMessage);
	}


	/** Copies the state from another instance.
	 *
	 *  @param  record The original instance.
	 */
	@Override
	public void copyFrom(DbRecord record) {

		// Throws ClassCastException if the record is not a DbAdmMessage, and NullPointerException
		// on null.
		DbAdmMessage admMessage = (DbAdmMessage)record;

		// Every column is copied, including the primary key, so the copy refers to the same stored
		// row.
		m_code = admMessage.getCode();
		m_codeMsgType = admMessage.getCodeMsgType();
		m_createdTime = admMessage.getCreatedTime();
		// The Date is copied so later changes to the source's Date do not show up in this
		// instance; a null time stays null.
		if (m_createdTime != null) {
			m_createdTime = new Date(m_createdTime.getTime());
		}
		m_codeMsgStatus = admMessage.getCodeMsgStatus();
		m_lastStatusTime = admMessage.getLastStatusTime();
		// Copied for the same reason as the creation time, so the two instances never share a
		// mutable Date.
		if (m_lastStatusTime != null) {
			m_lastStatusTime = new Date(m_lastStatusTime.getTime());
		}
		m_gmn = admMessage.getGmn();
		m_codeMsgPriority = admMessage.getCodeMsgPriority();
		m_transmittedChannel = admMessage.getTransmittedChannel();
		m_extDevMessageId = admMessage.getExtDevMessageId();
		m_itemId = admMessage.getItemId();
		m_messageId = admMessage.getMessageId();
	}


	/** Gets the unique DbAdmMessage code.
	 *
	 *  @return The unique DbAdmMessage code.
	 */
	public Long getCode() {
		return m_code;
	}


	/** Gets the DbAdmMessage message priority code.
	 *
	 *  @return The DbAdmMessage message priority code.
	 */
	public Long getCodeMsgPriority() {
		return m_codeMsgPriority;
	}


	/** Gets the DbAdmMessage message status code.
	 *
	 *  @return The DbAdmMessage message status code.
	 */
	public Long getCodeMsgStatus() {
		return m_codeMsgStatus;
	}


	/** Gets the DbAdmMessage message type code.
	 *
	 *  @return The DbAdmMessage message type code.
	 */
	public Long getCodeMsgType() {
		return m_codeMsgType;
	}


	/** Gets the DbAdmMessage creation timestamp.
	 *
	 *  @return The DbAdmMessage creation timestamp.
	 */
	public Date getCreatedTime() {
		// Returns the stored Date itself rather than a copy.
		return m_createdTime;
	}


	/** Gets the DbAdmMessage external device message identifier.
	 *
	 *  @return The DbAdmMessage external device message identifier.
	 */
	public Integer getExtDevMessageId() {
		return m_extDevMessageId;
	}


	/** Gets the DbAdmMessage GMN.
	 *
	 *  @return The DbAdmMessage GMN.
	 */
	public Long getGmn() {
		return m_gmn;
	}


	/** Gets the DbAdmMessage item identifier.
	 *
	 *  @return The DbAdmMessage item identifier.
	 */
	public Long getItemId() {
		return m_itemId;
	}


	/** Gets the DbAdmMessage last status timestamp.
	 *
	 *  @return The DbAdmMessage last status timestamp.
	 */
	public Date getLastStatusTime() {
		// Returns the stored Date itself, so a caller that changes it changes this record.
		return m_lastStatusTime;
	}


	/** Gets the DbAdmMessage message identifier.
	 *
	 *  @return The DbAdmMessage message identifier.
	 */
	public Long getMessageId() {
		return m_messageId;
	}


	/** Gets the transmitted channel.
	 *
	 *  @return The transmitted channel.
	 */
	public Integer getTransmittedChannel() {
		return m_transmittedChannel;
	}


	/** Sets the unique DbAdmMessage code.
	 *
	 *  @param  code The new unique DbAdmMessage code.
	 */
	public void setCode(Long code) {
		m_code = code;
	}


	/** Sets the DbAdmMessage message priority code.
	 *
	 *  @param  codeMsgPriority The new DbAdmMessage message priority code.
	 */
	public void setCodeMsgPriority(Long codeMsgPriority) {
		m_codeMsgPriority = codeMsgPriority;
	}


	/** Sets the DbAdmMessage message status code.
	 *
	 *  @param  codeMsgStatus The new DbAdmMessage message status code.
	 */
	public void setCodeMsgStatus(Long codeMsgStatus) {
		m_codeMsgStatus = codeMsgStatus;
	}


	/** Sets the DbAdmMessage message type code.
	 *
	 *  @param  codeMsgType The new DbAdmMessage message type code.
	 */
	public void setCodeMsgType(Long codeMsgType) {
		m_codeMsgType = codeMsgType;
	}


	/** Sets the DbAdmMessage creation timestamp.
	 *
	 *  @param  createdTime The new DbAdmMessage creation timestamp.
	 */
	public void setCreatedTime(Date createdTime) {
		// The Date is stored as given, unlike copyFrom, so later changes to the caller's Date
		// change this record.
		m_createdTime = createdTime;
	}


	/** Sets the DbAdmMessage external device message identifier.
	 *
	 *  @param  extDevMessageId The new DbAdmMessage external device message
	 *  							identifier.
	 */
	public void setExtDevMessageId(Integer extDevMessageId) {
		m_extDevMessageId = extDevMessageId;
	}


	/** Sets the DbAdmMessage GMN.
	 *
	 *  @param  gmn The new DbAdmMessage GMN.
	 */
	public void setGmn(Long gmn) {
		m_gmn = gmn;
	}


	/** Sets the DbAdmMessage item identifier.
	 *
	 *  @param  itemId The new DbAdmMessage item identifier.
	 */
	public void setItemId(Long itemId) {
		m_itemId = itemId;
	}


	/** Sets the DbAdmMessage last status timestamp.
	 *
	 *  @param  lastStatusTime The new DbAdmMessage last status timestamp.
	 */
	public void setLastStatusTime(Date lastStatusTime) {
		// Stored as given, without the defensive copy that copyFrom makes.
		m_lastStatusTime = lastStatusTime;
	}


	/** Sets the DbAdmMessage message identifier.
	 *
	 *  @param  messageId The new DbAdmMessage message identifier.
	 */
	public void setMessageId(Long messageId) {
		m_messageId = messageId;
	}


	/** Sets the transmitted channel.
	 *
	 *  @param  transmittedChannel The new transmitted channel.
	 */
	public void setTransmittedChannel(Integer transmittedChannel) {
		m_transmittedChannel = transmittedChannel;
	}
}
