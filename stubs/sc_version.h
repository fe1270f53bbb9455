/* Version that the server stand-in (sc.c) answers to "id" and util_scfree.c's getServerVer reports. */
#define SC_VERSION "1.0-standin"
