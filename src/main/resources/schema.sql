CREATE TABLE IF NOT EXISTS configuration (
    id TEXT PRIMARY KEY,
    data JSONB NOT NULL
);
INSERT INTO configuration (id, data) VALUES
    ('icmp', '{"timeout": 1000, "pingDelay": 0, "retryTimeout": 1000, "retryInterval": 0, "retryCount": 1, "numThreads": 10, "pingTime": 5000}'),
    ('pingService', '{"numThreads": 10}'),
    ('log', '{"level": "INFO"}')
ON CONFLICT (id) DO NOTHING;

CREATE TABLE IF NOT EXISTS devices (
    id TEXT PRIMARY KEY,
    managed_service TEXT,
    blacked_out BOOLEAN NOT NULL DEFAULT FALSE,
    data JSONB NOT NULL DEFAULT '{}'
);

CREATE TABLE IF NOT EXISTS discovery_results (
    request_id TEXT PRIMARY KEY,
    progress DOUBLE PRECISION NOT NULL,
    complete BOOLEAN NOT NULL,
    devices JSONB NOT NULL
);

CREATE TABLE IF NOT EXISTS collection_schedules (
    collector TEXT PRIMARY KEY,
    service TEXT NOT NULL,
    period BIGINT NOT NULL
);
INSERT INTO collection_schedules (collector, service, period) VALUES ('AvailabilityCollector', 'icmp', 300000)
ON CONFLICT (collector) DO NOTHING;

CREATE TABLE IF NOT EXISTS services (
    id TEXT PRIMARY KEY,
    name TEXT NOT NULL,
    host TEXT NOT NULL,
    status TEXT NOT NULL,
    updated TIMESTAMPTZ NOT NULL
);
