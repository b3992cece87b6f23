create sequence if not exists vtapi_id_seq;

create table if not exists api_user (
    id bigint primary key default nextval('vtapi_id_seq'),
    attributes jsonb
);

create table if not exists scan_job (
    id bigint primary key default nextval('vtapi_id_seq'),
    user_id bigint not null,
    queue_name varchar(255) not null default 'web_queue',
    created timestamp default now(),
    started timestamp,
    completed timestamp,
    attempts integer not null default 0,
    error_code varchar(255),
    error_message text,
    json_request jsonb,
    json_result jsonb,
    scan_settings jsonb,
    whitelist_results jsonb
);

create table if not exists job_queue (
    id bigserial primary key,
    queue_name varchar(255) not null,
    doc_id bigint not null,
    job text not null,
    taken timestamp
);

create table if not exists page (
    id bigint primary key,
    scan_job_id bigint,
    web_url_id bigint,
    url text,
    title text,
    paragraphs jsonb,
    stats jsonb,
    error_code varchar(255),
    error_message text,
    whitelist_results jsonb,
    language_detected varchar(16)
);
