package unnamed;

/**
 * The holder DigestUtil keeps beside its digests; DigestUtil stores nothing in it.
 */
class DigestHolder {
}
