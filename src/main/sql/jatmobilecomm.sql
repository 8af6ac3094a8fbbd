-- Schema and seed rows of the app's database (jATMobileComm.sqlite).
-- The binary seed src/main/res/raw/jatmobilecomm.sqlite is built from this file:
--   rm -f src/main/res/raw/jatmobilecomm.sqlite
--   sqlite3 src/main/res/raw/jatmobilecomm.sqlite < src/main/sql/jatmobilecomm.sql
-- Column types follow the mapped Java fields: Long/Integer/Boolean INTEGER, Float REAL, String TEXT,
-- Date TEXT ('yyyy-MM-dd HH:mm:ss.SSS'), byte[] BLOB. Generated keys are INTEGER PRIMARY KEY (the row id).
-- DatabaseUpdater.APP_DB_VERSION must equal user_version.

PRAGMA user_version = 1;

CREATE TABLE MessageStatus_MGS (
    MGS_COD_MessageStatus INTEGER PRIMARY KEY,
    MGS_TXT_Description TEXT,
    MGS_NUM_Status INTEGER
);

CREATE TABLE MessagePriority_MGP (
    MGP_COD_MessagePriority INTEGER PRIMARY KEY,
    MGP_TXT_DESCRIPTION TEXT,
    MGP_NUM_Priority INTEGER
);

CREATE TABLE MessageType_MGT (
    MGT_COD_MessageType INTEGER PRIMARY KEY,
    MGT_TXT_Description TEXT,
    MGT_NUM_MsgType INTEGER
);

CREATE TABLE ItemIdGenerator_IIG (
    IIG_COD_ItemId INTEGER PRIMARY KEY,
    IIG_DTM_CreatedTime TEXT
);

CREATE TABLE MessageIdGenerator_MIG (
    MIG_COD_MsgId INTEGER PRIMARY KEY,
    MIG_DTM_CreatedTime TEXT
);

CREATE TABLE FormGroup_FRG (
    FRG_COD_FormGroup INTEGER PRIMARY KEY
);

CREATE TABLE CommUnitGroup_CUG (
    CUG_COD_CommUnitGroup INTEGER PRIMARY KEY
);

CREATE TABLE Form_FRM (
    FRM_COD_Form INTEGER PRIMARY KEY,
    FRG_COD_FormGroup INTEGER,
    FRM_DTM_CreatedTime TEXT,
    FRM_TXT_FormDefinition TEXT,
    FRM_NUM_FormReply INTEGER,
    FRM_NUM_Number INTEGER,
    FRM_IDT_FormType INTEGER,
    FRM_NUM_Version INTEGER
);

CREATE TABLE Message_MSG (
    MSG_COD_Message INTEGER PRIMARY KEY,
    MSG_BLB_Body BLOB,
    FRM_COD_Form INTEGER,
    MGP_COD_MsgPriority INTEGER REFERENCES MessagePriority_MGP (MGP_COD_MessagePriority),
    MGS_COD_MsgStatus INTEGER REFERENCES MessageStatus_MGS (MGS_COD_MessageStatus),
    MSG_DTM_CreatedTime TEXT,
    MSG_DTM_DeliveryTime TEXT,
    MSG_TXT_Destination TEXT,
    MSG_NUM_ExtDevMessageId INTEGER,
    MSG_NUM_Gmn INTEGER,
    MSG_IDT_IsForward INTEGER,
    MSG_IDT_IsOutOfBandMsg INTEGER,
    IIG_COD_ItemId INTEGER,
    MSG_DTM_LastStatusTime TEXT,
    MIG_COD_MsgId INTEGER,
    MSG_TXT_OutOfBandFilename TEXT,
    MSG_NUM_OutOfBandStatus INTEGER,
    MSG_NUM_OutOfBandSessionId INTEGER,
    MSG_NUM_PosAging INTEGER,
    MSG_NUM_PosFlags INTEGER,
    MSG_NUM_PosHeading REAL,
    MSG_NUM_PosLatitude INTEGER,
    MSG_NUM_PosLongitude INTEGER,
    MSG_NUM_PosSpeed INTEGER,
    MSG_DTM_PosTime TEXT,
    MSG_NUM_ReplyGmn INTEGER,
    MSG_IDT_ReturnReadReceipt INTEGER,
    MSG_DTM_SndRcvdTime TEXT,
    MSG_TXT_Source TEXT,
    MSG_TXT_Subject TEXT,
    MSG_NUM_Subtype INTEGER,
    MSG_NUM_TransmissionChannel INTEGER,
    MSG_NUM_TransmissionType INTEGER,
    MSG_NUM_TransmittedChannel INTEGER
);

CREATE TABLE AdministrativeMsg_ADM (
    ADM_COD_AdministrativeMsg INTEGER PRIMARY KEY,
    MGP_COD_MsgPriority INTEGER REFERENCES MessagePriority_MGP (MGP_COD_MessagePriority),
    MGS_COD_MsgStatus INTEGER REFERENCES MessageStatus_MGS (MGS_COD_MessageStatus),
    MGT_COD_MsgType INTEGER REFERENCES MessageType_MGT (MGT_COD_MessageType),
    ADM_DTM_CreatedTime TEXT,
    ADM_NUM_ExtDevMessageId INTEGER,
    ADM_NUM_Gmn INTEGER,
    IIG_COD_ItemId INTEGER,
    ADM_DTM_LastStatusTime TEXT,
    MIG_COD_MsgId INTEGER,
    ADM_NUM_TransmittedChannel INTEGER
);

CREATE TABLE AdministrativeMsgParam_AMP (
    AMP_COD_AdministrativeMsgParam INTEGER PRIMARY KEY,
    ADM_COD_AdministrativeMsg INTEGER REFERENCES AdministrativeMsg_ADM (ADM_COD_AdministrativeMsg) ON DELETE CASCADE,
    AMP_NUM_ParameterId INTEGER,
    AMP_TXT_Value TEXT
);

CREATE TABLE Parameter_PAR (
    PAR_COD_Parameter INTEGER PRIMARY KEY,
    PAR_NUM_Number INTEGER,
    PAR_TXT_OldValue TEXT,
    PAR_NUM_Type INTEGER,
    PAR_TXT_Value TEXT,
    UNIQUE (PAR_NUM_Number, PAR_NUM_Type)
);

CREATE TABLE PeerObject_PO (
    PO_NUM_Number INTEGER PRIMARY KEY,
    PO_BLOB_Body BLOB,
    PO_NUM_Context INTEGER,
    PO_IDT_Delete INTEGER NOT NULL DEFAULT 0,
    PO_NUM_Message_Id INTEGER,
    PO_NUM_Status INTEGER,
    PO_NUM_Status_Type INTEGER,
    PO_NUM_Type INTEGER,
    PO_DTM_Version TEXT
);

CREATE TABLE PositionHistory_PHS (
    PHS_COD_PositionHistory INTEGER PRIMARY KEY,
    PHS_NUM_Latitude INTEGER,
    PHS_NUM_Longitude INTEGER,
    PHS_DTM_Time TEXT,
    PHS_NUM_Speed INTEGER,
    PHS_NUM_Heading REAL,
    PHS_NUM_Aging INTEGER,
    PHS_IDT_Reason INTEGER,
    MGS_COD_MsgStatus INTEGER REFERENCES MessageStatus_MGS (MGS_COD_MessageStatus),
    PHS_DTM_LastStatusTime TEXT,
    PHS_NUM_TransmittedChannel INTEGER
);

CREATE TABLE PositionLast_PLT (
    PLT_Cod_PositionLast INTEGER PRIMARY KEY,
    PLT_NUM_Latitude INTEGER,
    PLT_NUM_Longitude INTEGER,
    PLT_NUM_Altitude REAL,
    PLT_DTM_PositionTime TEXT,
    PLT_NUM_Speed INTEGER,
    PLT_NUM_Heading REAL,
    PLT_NUM_Aging INTEGER,
    PLT_NUM_Accuracy INTEGER,
    PLT_DTM_LastUpdTime TEXT,
    PLT_IDT_SourceType INTEGER
);

-- Codes rise with the number, so no code equals its number.
INSERT INTO MessageStatus_MGS VALUES (1, 'OUT_OF_BAND_FILE_NOT_FOUND', -5561);
INSERT INTO MessageStatus_MGS VALUES (2, 'MESSAGE_TOO_BIG', -5531);
INSERT INTO MessageStatus_MGS VALUES (3, 'MESSAGE_DUPLICATE', -5514);
INSERT INTO MessageStatus_MGS VALUES (4, 'NEW', 0);
INSERT INTO MessageStatus_MGS VALUES (5, 'QUEUED', 1);
INSERT INTO MessageStatus_MGS VALUES (6, 'SENT', 2);
INSERT INTO MessageStatus_MGS VALUES (7, 'NOT_READ', 3);
INSERT INTO MessageStatus_MGS VALUES (8, 'NOT_PROCESSED', 5);
INSERT INTO MessageStatus_MGS VALUES (9, 'TRANSMITTED', 6);
INSERT INTO MessageStatus_MGS VALUES (10, 'OUT_OF_BAND_PENDING', 7);
INSERT INTO MessageStatus_MGS VALUES (11, 'TRANSMITTING', 8);

INSERT INTO MessagePriority_MGP VALUES (1, 'PRIORITY_0', 0);
INSERT INTO MessagePriority_MGP VALUES (2, 'PRIORITY_1', 1);
INSERT INTO MessagePriority_MGP VALUES (3, 'PRIORITY_2', 2);
INSERT INTO MessagePriority_MGP VALUES (4, 'PRIORITY_3', 3);

INSERT INTO MessageType_MGT VALUES (1, 'READ_RECEIPT', 4);
INSERT INTO MessageType_MGT VALUES (2, 'PROPERTY_GET_REQUEST', 5);
INSERT INTO MessageType_MGT VALUES (3, 'PROPERTY_GET_RESPONSE', 6);
INSERT INTO MessageType_MGT VALUES (4, 'N_PROPERTY_SET_REQUEST', 7);
INSERT INTO MessageType_MGT VALUES (5, 'N_PROPERTY_SET_RESPONSE', 8);
INSERT INTO MessageType_MGT VALUES (6, 'UC_LOCATION', 33);
INSERT INTO MessageType_MGT VALUES (7, 'FORM_OPERATION_REQUEST', 39);
INSERT INTO MessageType_MGT VALUES (8, 'FORM_VERSION_REQUEST', 41);
INSERT INTO MessageType_MGT VALUES (9, 'GROUP_MEMBER_OPER_REQUEST', 55);
INSERT INTO MessageType_MGT VALUES (10, 'PEER_OBJECT_GET_REQUEST', 83);
INSERT INTO MessageType_MGT VALUES (11, 'PEER_OBJECT_GET_RESPONSE', 84);
INSERT INTO MessageType_MGT VALUES (12, 'PEER_OBJECT_CHECK_UPDATES_REQUEST', 93);
INSERT INTO MessageType_MGT VALUES (13, 'PEER_OBJECT_CHECK_UPDATES_RESPONSE', 94);
INSERT INTO MessageType_MGT VALUES (14, 'MESSAGE_STATUS_REPORT', 103);
