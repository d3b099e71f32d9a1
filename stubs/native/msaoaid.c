/* Stand-in of the MSA device-id (OAID) native library: Jy loads it with System.loadLibrary("msaoaid").
   Build: gcc -shared -fPIC -o libmsaoaid.so msaoaid.c. It does nothing else; the OAID comes from JLibrary.getOAID(). */
int msaoaid_loaded(void) { return 1; }
