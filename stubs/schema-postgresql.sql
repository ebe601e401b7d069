-- Stand-in for the content repository server's database tables, for PostgreSQL. The server itself
-- is not part of this project: this file holds only the tables and columns that the connector's
-- SQL reads. Flags are booleans here, since the PostgreSQL repository compares them with "= true";
-- schema.sql is the form for MariaDB and H2.
DROP TABLE IF EXISTS alf_store;
DROP TABLE IF EXISTS alf_transaction;
DROP TABLE IF EXISTS alf_namespace;
DROP TABLE IF EXISTS alf_qname;
DROP TABLE IF EXISTS alf_locale;
DROP TABLE IF EXISTS alf_node;
DROP TABLE IF EXISTS alf_child_assoc;
DROP TABLE IF EXISTS alf_node_properties;
DROP TABLE IF EXISTS alf_node_aspects;
DROP TABLE IF EXISTS alf_access_control_list;
DROP TABLE IF EXISTS alf_authority;
DROP TABLE IF EXISTS alf_access_control_entry;
DROP TABLE IF EXISTS alf_acl_member;
DROP TABLE IF EXISTS alf_content_url;
DROP TABLE IF EXISTS alf_encoding;
DROP TABLE IF EXISTS alf_mimetype;
DROP TABLE IF EXISTS alf_content_data;

CREATE TABLE alf_store (id BIGINT PRIMARY KEY, protocol VARCHAR(50) NOT NULL, identifier VARCHAR(100) NOT NULL);
CREATE TABLE alf_transaction (id BIGINT PRIMARY KEY, commit_time_ms BIGINT);
CREATE TABLE alf_namespace (id BIGINT PRIMARY KEY, uri VARCHAR(100) NOT NULL);
CREATE TABLE alf_qname (id BIGINT PRIMARY KEY, ns_id BIGINT NOT NULL, local_name VARCHAR(200) NOT NULL);
CREATE TABLE alf_locale (id BIGINT PRIMARY KEY, locale_str VARCHAR(20) NOT NULL);
CREATE TABLE alf_node (
    id BIGINT PRIMARY KEY,
    store_id BIGINT NOT NULL,
    uuid VARCHAR(36) NOT NULL,
    transaction_id BIGINT NOT NULL,
    type_qname_id BIGINT NOT NULL,
    acl_id BIGINT,
    audit_creator VARCHAR(255),
    audit_created VARCHAR(30),
    audit_modifier VARCHAR(255),
    audit_modified VARCHAR(30),
    audit_accessed VARCHAR(30)
);
CREATE TABLE alf_child_assoc (
    parent_node_id BIGINT NOT NULL,
    child_node_id BIGINT NOT NULL,
    is_primary BOOLEAN,
    qname_ns_id BIGINT NOT NULL,
    qname_localname VARCHAR(255) NOT NULL,
    child_node_name VARCHAR(255) NOT NULL,
    version BIGINT NOT NULL
);
CREATE TABLE alf_node_properties (
    node_id BIGINT NOT NULL,
    qname_id BIGINT NOT NULL,
    locale_id BIGINT NOT NULL,
    list_index INT NOT NULL,
    actual_type_n INT NOT NULL,
    persisted_type_n INT NOT NULL,
    boolean_value BOOLEAN,
    long_value BIGINT,
    float_value FLOAT,
    double_value DOUBLE PRECISION,
    string_value VARCHAR(1024),
    serializable_value BYTEA
);
CREATE TABLE alf_node_aspects (node_id BIGINT NOT NULL, qname_id BIGINT NOT NULL);
CREATE TABLE alf_access_control_list (id BIGINT PRIMARY KEY);
CREATE TABLE alf_authority (id BIGINT PRIMARY KEY, authority VARCHAR(100));
CREATE TABLE alf_access_control_entry (id BIGINT PRIMARY KEY, allowed BOOLEAN NOT NULL, authority_id BIGINT NOT NULL);
CREATE TABLE alf_acl_member (acl_id BIGINT NOT NULL, ace_id BIGINT NOT NULL);
CREATE TABLE alf_content_url (id BIGINT PRIMARY KEY, content_size BIGINT);
CREATE TABLE alf_encoding (id BIGINT PRIMARY KEY, encoding_str VARCHAR(100) NOT NULL);
CREATE TABLE alf_mimetype (id BIGINT PRIMARY KEY, mimetype_str VARCHAR(100) NOT NULL);
CREATE TABLE alf_content_data (
    id BIGINT PRIMARY KEY,
    content_url_id BIGINT,
    content_mimetype_id BIGINT,
    content_encoding_id BIGINT
);
