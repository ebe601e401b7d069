-- Stand-in for the content that the content repository server writes, loaded after the schema on
-- PostgreSQL, MariaDB and H2. A small sample: a workspace folder tree with documents, tags, the
-- schema descriptor in the system store, and archived and deleted nodes. Audit times are ISO-8601.
INSERT INTO alf_store (id, protocol, identifier) VALUES (1, 'workspace', 'SpacesStore');
INSERT INTO alf_store (id, protocol, identifier) VALUES (2, 'archive', 'SpacesStore');
INSERT INTO alf_store (id, protocol, identifier) VALUES (3, 'system', 'system');

INSERT INTO alf_transaction (id, commit_time_ms) VALUES (1, 1700000000000);
INSERT INTO alf_transaction (id, commit_time_ms) VALUES (2, 1700000100000);
INSERT INTO alf_transaction (id, commit_time_ms) VALUES (3, 1700000200000);
INSERT INTO alf_transaction (id, commit_time_ms) VALUES (4, 1700000300000);

INSERT INTO alf_namespace (id, uri) VALUES (1, 'http://www.alfresco.org/model/system/1.0');
INSERT INTO alf_namespace (id, uri) VALUES (2, 'http://example.org/model/content/1.0');

INSERT INTO alf_qname (id, ns_id, local_name) VALUES (1, 1, 'store_root');
INSERT INTO alf_qname (id, ns_id, local_name) VALUES (2, 1, 'deleted');
INSERT INTO alf_qname (id, ns_id, local_name) VALUES (3, 1, 'descriptor');
INSERT INTO alf_qname (id, ns_id, local_name) VALUES (4, 2, 'folder');
INSERT INTO alf_qname (id, ns_id, local_name) VALUES (5, 2, 'content');
INSERT INTO alf_qname (id, ns_id, local_name) VALUES (6, 2, 'category');
INSERT INTO alf_qname (id, ns_id, local_name) VALUES (7, 2, 'category_root');
INSERT INTO alf_qname (id, ns_id, local_name) VALUES (8, 2, 'name');
INSERT INTO alf_qname (id, ns_id, local_name) VALUES (9, 2, 'title');
INSERT INTO alf_qname (id, ns_id, local_name) VALUES (10, 1, 'referenceable');
INSERT INTO alf_qname (id, ns_id, local_name) VALUES (11, 2, 'titled');

INSERT INTO alf_locale (id, locale_str) VALUES (1, '.default');
INSERT INTO alf_locale (id, locale_str) VALUES (2, 'en_US');

INSERT INTO alf_access_control_list (id) VALUES (1);
INSERT INTO alf_authority (id, authority) VALUES (1, 'GROUP_EVERYONE');
INSERT INTO alf_authority (id, authority) VALUES (2, 'guest');
INSERT INTO alf_access_control_entry (id, allowed, authority_id) VALUES (1, true, 1);
INSERT INTO alf_access_control_entry (id, allowed, authority_id) VALUES (2, false, 2);
INSERT INTO alf_acl_member (acl_id, ace_id) VALUES (1, 1);
INSERT INTO alf_acl_member (acl_id, ace_id) VALUES (1, 2);

-- Workspace: root (1) > home (2) > projects (3) > plan.txt (4), notes.txt (5); home > shared (6),
-- which holds plan.txt as a secondary child; root > tags (7) > urgent (8), draft (9).
INSERT INTO alf_node (id, store_id, uuid, transaction_id, type_qname_id, acl_id, audit_creator, audit_created, audit_modifier, audit_modified, audit_accessed)
    VALUES (1, 1, 'root-0000', 1, 1, 1, 'System', '2024-01-01T08:00:00.000Z', 'System', '2024-01-01T08:00:00.000Z', NULL);
INSERT INTO alf_node (id, store_id, uuid, transaction_id, type_qname_id, acl_id, audit_creator, audit_created, audit_modifier, audit_modified, audit_accessed)
    VALUES (2, 1, 'folder-home', 1, 4, 1, 'admin', '2024-01-02T09:00:00.000Z', 'admin', '2024-01-02T09:00:00.000Z', NULL);
INSERT INTO alf_node (id, store_id, uuid, transaction_id, type_qname_id, acl_id, audit_creator, audit_created, audit_modifier, audit_modified, audit_accessed)
    VALUES (3, 1, 'folder-projects', 2, 4, 1, 'admin', '2024-02-01T10:00:00.000Z', 'admin', '2024-02-01T10:00:00.000Z', NULL);
INSERT INTO alf_node (id, store_id, uuid, transaction_id, type_qname_id, acl_id, audit_creator, audit_created, audit_modifier, audit_modified, audit_accessed)
    VALUES (4, 1, 'doc-plan', 2, 5, 1, 'alice', '2024-03-01T10:15:30.123Z', 'bob', '2024-03-02T11:00:00.000+01:00', '2024-03-05T12:30:00.000Z');
INSERT INTO alf_node (id, store_id, uuid, transaction_id, type_qname_id, acl_id, audit_creator, audit_created, audit_modifier, audit_modified, audit_accessed)
    VALUES (5, 1, 'doc-notes', 3, 5, NULL, 'bob', '2024-04-01T08:30:00.000Z', 'bob', '2024-04-01T08:30:00.000Z', NULL);
INSERT INTO alf_node (id, store_id, uuid, transaction_id, type_qname_id, acl_id, audit_creator, audit_created, audit_modifier, audit_modified, audit_accessed)
    VALUES (6, 1, 'folder-shared', 3, 4, 1, 'admin', '2024-04-02T08:00:00.000Z', 'admin', '2024-04-02T08:00:00.000Z', NULL);
INSERT INTO alf_node (id, store_id, uuid, transaction_id, type_qname_id, acl_id, audit_creator, audit_created, audit_modifier, audit_modified, audit_accessed)
    VALUES (7, 1, 'tag:tag-root', 1, 7, NULL, 'System', '2024-01-01T08:00:00.000Z', 'System', '2024-01-01T08:00:00.000Z', NULL);
INSERT INTO alf_node (id, store_id, uuid, transaction_id, type_qname_id, acl_id, audit_creator, audit_created, audit_modifier, audit_modified, audit_accessed)
    VALUES (8, 1, 'tag-urgent', 3, 6, NULL, 'alice', '2024-04-03T08:00:00.000Z', 'alice', '2024-04-03T08:00:00.000Z', NULL);
INSERT INTO alf_node (id, store_id, uuid, transaction_id, type_qname_id, acl_id, audit_creator, audit_created, audit_modifier, audit_modified, audit_accessed)
    VALUES (9, 1, 'tag-draft', 3, 6, NULL, 'alice', '2024-04-03T08:00:01.000Z', 'alice', '2024-04-03T08:00:01.000Z', NULL);
-- System store: its root (11) > the current schema descriptor (10).
INSERT INTO alf_node (id, store_id, uuid, transaction_id, type_qname_id, acl_id, audit_creator, audit_created, audit_modifier, audit_modified, audit_accessed)
    VALUES (10, 3, 'descriptor-0001', 1, 3, NULL, 'System', '2024-01-01T08:00:00.000Z', 'System', '2024-01-01T08:00:00.000Z', NULL);
INSERT INTO alf_node (id, store_id, uuid, transaction_id, type_qname_id, acl_id, audit_creator, audit_created, audit_modifier, audit_modified, audit_accessed)
    VALUES (11, 3, 'system-root', 1, 1, NULL, 'System', '2024-01-01T08:00:00.000Z', 'System', '2024-01-01T08:00:00.000Z', NULL);
-- A deleted node in the archive store; old.txt, deleted in the workspace (13) and kept in the
-- archive (14), under the archive root (15).
INSERT INTO alf_node (id, store_id, uuid, transaction_id, type_qname_id, acl_id, audit_creator, audit_created, audit_modifier, audit_modified, audit_accessed)
    VALUES (12, 2, 'archive-gone', 4, 2, NULL, 'System', '2024-05-01T08:00:00.000Z', 'System', '2024-05-01T08:00:00.000Z', NULL);
INSERT INTO alf_node (id, store_id, uuid, transaction_id, type_qname_id, acl_id, audit_creator, audit_created, audit_modifier, audit_modified, audit_accessed)
    VALUES (13, 1, 'doc-old', 4, 2, NULL, 'System', '2024-05-02T08:00:00.000Z', 'System', '2024-05-02T08:00:00.000Z', NULL);
INSERT INTO alf_node (id, store_id, uuid, transaction_id, type_qname_id, acl_id, audit_creator, audit_created, audit_modifier, audit_modified, audit_accessed)
    VALUES (14, 2, 'doc-old', 4, 5, NULL, 'carol', '2023-12-01T08:00:00.000Z', 'carol', '2024-05-02T08:00:00.000Z', NULL);
INSERT INTO alf_node (id, store_id, uuid, transaction_id, type_qname_id, acl_id, audit_creator, audit_created, audit_modifier, audit_modified, audit_accessed)
    VALUES (15, 2, 'archive-root', 1, 1, NULL, 'System', '2024-01-01T08:00:00.000Z', 'System', '2024-01-01T08:00:00.000Z', NULL);

INSERT INTO alf_child_assoc (parent_node_id, child_node_id, is_primary, qname_ns_id, qname_localname, child_node_name, version) VALUES (1, 2, true, 2, 'home', 'home', 1);
INSERT INTO alf_child_assoc (parent_node_id, child_node_id, is_primary, qname_ns_id, qname_localname, child_node_name, version) VALUES (2, 3, true, 2, 'projects', 'projects', 1);
INSERT INTO alf_child_assoc (parent_node_id, child_node_id, is_primary, qname_ns_id, qname_localname, child_node_name, version) VALUES (3, 4, true, 2, 'plan.txt', 'plan.txt', 1);
INSERT INTO alf_child_assoc (parent_node_id, child_node_id, is_primary, qname_ns_id, qname_localname, child_node_name, version) VALUES (3, 5, true, 2, 'notes.txt', 'notes.txt', 1);
INSERT INTO alf_child_assoc (parent_node_id, child_node_id, is_primary, qname_ns_id, qname_localname, child_node_name, version) VALUES (2, 6, true, 2, 'shared', 'shared', 1);
INSERT INTO alf_child_assoc (parent_node_id, child_node_id, is_primary, qname_ns_id, qname_localname, child_node_name, version) VALUES (6, 4, false, 2, 'plan-link', 'plan.txt', 1);
INSERT INTO alf_child_assoc (parent_node_id, child_node_id, is_primary, qname_ns_id, qname_localname, child_node_name, version) VALUES (1, 7, true, 2, 'tags', 'tags', 1);
INSERT INTO alf_child_assoc (parent_node_id, child_node_id, is_primary, qname_ns_id, qname_localname, child_node_name, version) VALUES (7, 8, true, 2, 'urgent', 'urgent', 1);
INSERT INTO alf_child_assoc (parent_node_id, child_node_id, is_primary, qname_ns_id, qname_localname, child_node_name, version) VALUES (7, 9, true, 2, 'draft', 'draft', 1);
INSERT INTO alf_child_assoc (parent_node_id, child_node_id, is_primary, qname_ns_id, qname_localname, child_node_name, version) VALUES (11, 10, true, 1, 'descriptor-current', 'descriptor-current', 1);
INSERT INTO alf_child_assoc (parent_node_id, child_node_id, is_primary, qname_ns_id, qname_localname, child_node_name, version) VALUES (15, 14, true, 2, 'old.txt', 'old.txt', 1);

INSERT INTO alf_node_properties (node_id, qname_id, locale_id, list_index, actual_type_n, persisted_type_n, boolean_value, long_value, float_value, double_value, string_value, serializable_value)
    VALUES (2, 8, 1, -1, 6, 6, false, 0, 0, 0, 'home', NULL);
INSERT INTO alf_node_properties (node_id, qname_id, locale_id, list_index, actual_type_n, persisted_type_n, boolean_value, long_value, float_value, double_value, string_value, serializable_value)
    VALUES (3, 8, 1, -1, 6, 6, false, 0, 0, 0, 'projects', NULL);
INSERT INTO alf_node_properties (node_id, qname_id, locale_id, list_index, actual_type_n, persisted_type_n, boolean_value, long_value, float_value, double_value, string_value, serializable_value)
    VALUES (4, 8, 1, -1, 6, 6, false, 0, 0, 0, 'plan.txt', NULL);
INSERT INTO alf_node_properties (node_id, qname_id, locale_id, list_index, actual_type_n, persisted_type_n, boolean_value, long_value, float_value, double_value, string_value, serializable_value)
    VALUES (4, 9, 2, -1, 6, 6, false, 0, 0, 0, 'The plan', NULL);
INSERT INTO alf_node_properties (node_id, qname_id, locale_id, list_index, actual_type_n, persisted_type_n, boolean_value, long_value, float_value, double_value, string_value, serializable_value)
    VALUES (4, 5, 1, -1, 21, 3, false, 1, 0, 0, NULL, NULL);
INSERT INTO alf_node_properties (node_id, qname_id, locale_id, list_index, actual_type_n, persisted_type_n, boolean_value, long_value, float_value, double_value, string_value, serializable_value)
    VALUES (5, 8, 1, -1, 6, 6, false, 0, 0, 0, 'notes.txt', NULL);
INSERT INTO alf_node_properties (node_id, qname_id, locale_id, list_index, actual_type_n, persisted_type_n, boolean_value, long_value, float_value, double_value, string_value, serializable_value)
    VALUES (6, 8, 1, -1, 6, 6, false, 0, 0, 0, 'shared', NULL);

INSERT INTO alf_node_aspects (node_id, qname_id) VALUES (2, 10);
INSERT INTO alf_node_aspects (node_id, qname_id) VALUES (4, 10);
INSERT INTO alf_node_aspects (node_id, qname_id) VALUES (4, 11);

INSERT INTO alf_content_url (id, content_size) VALUES (1, 2048);
INSERT INTO alf_mimetype (id, mimetype_str) VALUES (1, 'text/plain');
INSERT INTO alf_encoding (id, encoding_str) VALUES (1, 'UTF-8');
INSERT INTO alf_content_data (id, content_url_id, content_mimetype_id, content_encoding_id) VALUES (1, 1, 1, 1);
