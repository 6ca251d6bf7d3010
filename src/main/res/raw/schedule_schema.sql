-- Schema of the schedule database (bundled version 120), as Requests.java and the providers read it.
-- Dates are YYYY-MM-DD, times HH:MM[:SS]; tags columns list tag ids separated by commas.
-- Object types: 0 event, 1 show, 2 artist, 3 performance, 4 venue.
CREATE TABLE Events (_id INTEGER PRIMARY KEY, title TEXT, subtitle TEXT, description TEXT, photo_suffix TEXT, photo_suffix2 TEXT, photo_credit TEXT, photo_credit2 TEXT, link1 TEXT, link2 TEXT, link3 TEXT, link4 TEXT, link5 TEXT, link6 TEXT, generic1 TEXT, generic2 TEXT, generic3 TEXT, generic4 TEXT, generic5 TEXT, generic6 TEXT, tags TEXT, sort_order INTEGER, discoverable INTEGER);
CREATE TABLE Artists (_id INTEGER PRIMARY KEY, title TEXT, subtitle TEXT, description TEXT, country TEXT, style TEXT, photo_suffix TEXT, photo_suffix2 TEXT, photo_credit TEXT, photo_credit2 TEXT, link1 TEXT, link2 TEXT, link3 TEXT, link4 TEXT, link5 TEXT, link6 TEXT, generic1 TEXT, generic2 TEXT, generic3 TEXT, generic4 TEXT, generic5 TEXT, generic6 TEXT, tags TEXT, sort_order INTEGER, discoverable INTEGER);
CREATE TABLE Venues (_id INTEGER PRIMARY KEY, title TEXT, subtitle TEXT, description TEXT, photo_suffix TEXT, photo_suffix2 TEXT, photo_credit TEXT, photo_credit2 TEXT, gps_latitude REAL, gps_longitude REAL, pin_image TEXT, pin_color TEXT, can_associate_shows INTEGER, sort_order INTEGER, link1 TEXT, link2 TEXT, link3 TEXT, link4 TEXT, link5 TEXT, link6 TEXT, generic1 TEXT, generic2 TEXT, generic3 TEXT, generic4 TEXT, generic5 TEXT, generic6 TEXT, tags TEXT);
CREATE TABLE Shows (_id INTEGER PRIMARY KEY, object_type INTEGER, object_id INTEGER, venue_id INTEGER, ref_date TEXT, date_start TEXT, time_start TEXT, date_end TEXT, time_end TEXT, sort_order INTEGER, price TEXT, link_ticket TEXT, tags TEXT);
CREATE TABLE Performances (_id INTEGER PRIMARY KEY, artist_id INTEGER, show_id INTEGER, date_start TEXT, time_start TEXT, date_end TEXT, time_end TEXT);
CREATE TABLE Tags (_id INTEGER PRIMARY KEY, external_id INTEGER, object_type INTEGER, title TEXT, color TEXT);
CREATE TABLE VenueTags (_id INTEGER PRIMARY KEY, external_id INTEGER, title TEXT, color TEXT, can_associate_shows INTEGER, image_suffix TEXT);
CREATE TABLE EventsTags (object_id INTEGER, tag_id INTEGER);
CREATE TABLE ArtistsTags (object_id INTEGER, tag_id INTEGER);
CREATE TABLE ShowsTags (object_id INTEGER, tag_id INTEGER);
CREATE TABLE VenuesTags (object_id INTEGER, tag_id INTEGER);
CREATE TABLE AppConfiguration (config_key TEXT PRIMARY KEY, value TEXT);
CREATE TABLE MobileHomeScreen (date_start TEXT, feature_url TEXT);
CREATE VIEW ShowsExtended AS
 SELECT Shows._id AS _id, Shows.object_type AS object_type, Shows.object_id AS object_id, Shows.venue_id AS venue_id, Shows.ref_date AS ref_date, Shows.date_start AS date_start, Shows.time_start AS time_start, Shows.date_end AS date_end, Shows.time_end AS time_end, Shows.sort_order AS sort_order, Shows.tags AS tags,
  Events.title AS object_title, Events.subtitle AS object_subtitle, Events.photo_suffix AS object_photo_suffix, Events.link1 AS object_link1, Events.link2 AS object_link2, Events.link3 AS object_link3, Events.link4 AS object_link4, Events.link5 AS object_link5, Events.link6 AS object_link6, Events.discoverable AS object_discoverable
 FROM Shows JOIN Events ON Shows.object_type = 0 AND Events._id = Shows.object_id
 UNION ALL
 SELECT Shows._id, Shows.object_type, Shows.object_id, Shows.venue_id, Shows.ref_date, Shows.date_start, Shows.time_start, Shows.date_end, Shows.time_end, Shows.sort_order, Shows.tags,
  Artists.title, Artists.subtitle, Artists.photo_suffix, Artists.link1, Artists.link2, Artists.link3, Artists.link4, Artists.link5, Artists.link6, Artists.discoverable
 FROM Shows JOIN Artists ON Shows.object_type = 2 AND Artists._id = Shows.object_id;
-- The home screen's feature until an update's rows of later dates take over: the left menu's first.
INSERT INTO MobileHomeScreen (date_start, feature_url) VALUES ('2000-01-01', 'whatson');
