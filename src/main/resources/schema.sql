CREATE TABLE IF NOT EXISTS Reputation (
	UUID VARCHAR(36),
	upvotes VARCHAR[],
	downvotes VARCHAR[]
);
