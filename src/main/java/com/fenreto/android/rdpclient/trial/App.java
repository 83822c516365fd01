/*
 * Application object that sets up the process and holds state that many screens share. The static
 * initializer picks the debug flag and a device type. onCreate installs a crash handler, routes
 * System.out and System.err through logging streams, creates the crypto objects, and opens the
 * database helper that every stored-credential method depends on. The master-password methods keep
 * one verifier row and re-encrypt every stored server, gateway and EZ Connect password, under one
 * lock and inside one transaction. The file also covers lazy P2P setup, license signature
 * checking, device identifier hashing and a blocking JSON POST helper.
 */
package com.fenreto.android.rdpclient.trial;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.fenreto.rdplib.RdplibException;
import com.fenreto.rdplib.p2pprovider.P2pProvider;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;
import org.json.JSONTokener;

import unnamed.AppDialogClickListener;
import unnamed.SendLogReportClickListener;
import unnamed.ActivationTask;
import unnamed.ActivationState;
import unnamed.LicenseSignatureException;
import unnamed.License;
import unnamed.DatabaseHelperCallback;
import unnamed.CrashFlagExceptionHandler;
import unnamed.DatabaseHelper;
import unnamed.DatabaseSession;
import unnamed.ServerConfigImporter;
import unnamed.LogcatOutputStream;
import unnamed.ExternalStorageBackup;
import unnamed.ServerInfo;
import unnamed.LogWriter;
import unnamed.Rc4AlgorithmFactory;
import unnamed.DebugConfig;
import unnamed.ConnectionInfo2;
import unnamed.NamedCode;
import unnamed.Base64Coder;
import unnamed.P2pEventListener;
import unnamed.LogCollectorInstallOkListener;
import unnamed.LogCollectorCancelListener;

/**
 * Android creates one instance per process; getInstance reaches it through the application
 * context, and the static wrappers below let other classes call its private helpers.
 */
public class App extends Application {

  /**
   * True only when the "FenretoRDPClient" tag is loggable at VERBOSE when the class loads; the
   * same value is copied into DebugConfig.debugEnabled.
   */
  public final static boolean debugLogging;

  /**
   * Both public fields stay null until onCreate builds them, so nothing may use them earlier.
   */
  public ExternalStorageBackup backup;
  public ServerConfigImporter connectionService;

  /**
   * Created as the last step of onCreate; every method that reads or writes credentials or the
   * master password goes through it.
   */
  private DatabaseHelper dbHelper;

  /**
   * Static so that the static isNotTelevision can read it, but it is only set in onCreate; before
   * that it reads false.
   */
  private static boolean isTelevision;

  /**
   * Fixed once when the class loads, to one of 0, 1, 2 or 3; a null model gives 0.
   */
  private static int deviceType;

  public static int getDeviceType() { return deviceType; }

  /**
   * Computed once in onCreate from the default display's pixel count and never updated afterwards.
   */
  private boolean smallScreen;

  static {
    Log.isLoggable("FenretoRDPClient", Log.DEBUG);

    if(!Log.isLoggable("FenretoRDPClient", Log.VERBOSE))
      debugLogging = false;
    else
      debugLogging = true;

    System.getProperty("line.separator");

    DebugConfig.debugEnabled = debugLogging;
    DebugConfig.debugLogger = new Rc4AlgorithmFactory();

    // Classify the device by its model name
    String model = Build.MODEL;
    // The checks run in order and the first match wins; the third branch gives 0 only when none of
    // its three substrings are present, and 3 otherwise.
    if(model != null)
    {
      if(model.toLowerCase().contains(""))
        deviceType = 1;
      else if(model.toLowerCase().contains(""))
        deviceType = 2;
      else if(!model.toLowerCase().contains("") && !model.toLowerCase().contains("")
          && !model.toLowerCase().contains(""))
        deviceType = 0;
      else
        deviceType = 3;
    }
    else
      deviceType = 0;
  }

  /**
   * Refilled with fresh random bytes on every encryptString call and appended after the plaintext;
   * decryptString drops the same 16 trailing bytes, so this length and the 16 there must stay
   * equal.
   */
  private byte[] iv = new byte[16];
  /**
   * Every PBEKeySpec uses this same salt with an iteration count of 2, so one password always
   * derives the same key; checkMasterPassword relies on that to rebuild the key from what the user
   * types.
   */
  private static byte[] salt = new byte[0];
  /**
   * keyFactory, random and cipher are set in onCreate and stay null if an algorithm lookup fails
   * there, so key derivation and encryption would then throw NullPointerException.
   */
  private SecretKeyFactory keyFactory;
  private SecureRandom random;
  /**
   * Static so that the static decryptString can use it; one Cipher is shared by all callers and is
   * re-initialised before each use.
   */
  private static Cipher cipher;

  /**
   * Null while locked; set by checkMasterPassword, setMasterPassword and changeMasterPassword, and
   * cleared by clearMasterKey.
   */
  private SecretKey masterKey;
  /**
   * Time in milliseconds when masterKey was last set or cleared; isMasterKeyUnlocked measures its
   * timeout from this moment.
   */
  private long masterKeyTime;

  /**
   * Guards p2pProvider and p2pInitialized in both connectP2p and getP2pProvider.
   */
  private Object p2pLock = new Object();
  private P2pProvider p2pProvider = null;
  private boolean p2pInitialized = false;

  /**
   * getSession and clearSession hold sessionLock; setSession writes without taking it, and
   * getSessionLock exposes the lock so a caller can hold it around that write.
   */
  private NamedCode session = null;
  private Object sessionLock = new Object();

  public static Object getSessionLock(App app)
  {
    return app.sessionLock;
  }

  /**
   * Returns its argument so the caller can assign and use the value in one expression.
   */
  public static NamedCode setSession(App app, NamedCode session)
  {
    app.session = session;
    return session;
  }

  /**
   * The static methods in this group delegate to private helpers of the same class so that code
   * outside it can call them.
   */
  public static JSONObject postJson(String url, JSONObject json) throws IOException
  {
    return executeJsonPost(url, json);
  }

  public static License verifyLicense(String licenseJson, String signature) throws LicenseSignatureException
  {
    return verifyLicenseSignature(licenseJson, signature);
  }

  public static void clearCrashFlag(App app)
  {
    app.clearUncaughtExceptionFlag();
  }

  public static String getKernelVersion()
  {
    return readKernelVersion();
  }

  /**
   * The cast throws ClassCastException if the application context is not an App.
   */
  public static App getInstance(Context context) {
    return (App) context.getApplicationContext();
  }

  // Built where used, not at class load, so that App loads
  private static BigInteger getDeviceIdModulus() {
    // A new BigInteger is parsed in base 32 on every call; each identifier method calls it once
    // and uses the result as its modulus.
    return new BigInteger("", 32);
  }

  /**
   * Keys are boxed Long values because verifyLicenseSignature looks them up with a long key id; an
   * Integer key would never match. Every spec uses the public exponent 65537.
   */
  private static Map getLicenseKeys() {
    Map licenseKeys = new HashMap();
    licenseKeys.put(0L, new RSAPublicKeySpec(new BigInteger(""), BigInteger.valueOf(65537)));
    return licenseKeys;
  }



  @Override
  public void onCreate() {
    // The order matters: the crash handler is installed before the later setup steps, and dbHelper
    // comes last.
    super.onCreate();

    isTelevision = getPackageManager().hasSystemFeature("com.google.android.tv");

    // The handler receives the previous default handler and this app.
    Thread.setDefaultUncaughtExceptionHandler(new CrashFlagExceptionHandler(Thread.getDefaultUncaughtExceptionHandler(), this));

    WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    Display display = wm.getDefaultDisplay();
    int width = display.getWidth();
    int height = display.getHeight();
    // 1024 * 675 = 691200 pixels. A 800x480 display (384000) counts as small and 1280x800
    // (1024000) does not; rotation swaps width and height but keeps the product, so orientation
    // does not change the result.
    if(width * height < 1024 * 675)
      smallScreen = true;
    else
      smallScreen = false;

    backup = new ExternalStorageBackup(this);
    connectionService = new ServerConfigImporter(this);

    // Both streams autoflush, so println output such as getLicense's messages reaches the wrapped
    // streams right away.
    System.setErr(new PrintStream(new LogcatOutputStream("FenretoRDPClient"), true));
    System.setOut(new PrintStream(new LogWriter("FenretoRDPClient"), true));

    // A failed lookup is only printed, and onCreate carries on with the affected fields left null.
    try {
      keyFactory = SecretKeyFactory.getInstance("");
      random = SecureRandom.getInstance("");
      random.setSeed(System.currentTimeMillis());
      cipher = Cipher.getInstance("");
    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
    } catch (NoSuchPaddingException e) {
      e.printStackTrace();
    }

    dbHelper = new DatabaseHelper(this, "main", new DatabaseHelperCallback(this));
  }


  /**
   * Before onCreate sets isTelevision this returns true.
   */
  public static boolean isNotTelevision()
  {
    return !isTelevision;
  }

  public static boolean isHandheld() {
    return isNotTelevision();
  }

  /**
   * If the stored address cannot be parsed and ConnectionInfo2 throws RdplibException, it falls
   * back to the resource default built with the byte 0 argument. The default string also serves as
   * the preference fallback.
   */
  public final ConnectionInfo2 getXmppServerAddress()
  {
    String defaultServer = getResources().getString(R.string.default_xmpp_server_address);
    ConnectionInfo2 connInfo = null;
    try {
      SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
      String xmppAddress = sp.getString("pref_xmpp_server_address_key", defaultServer);
      connInfo = new ConnectionInfo2(xmppAddress);
    } catch(RdplibException e) {
      connInfo = new ConnectionInfo2(defaultServer, (byte) 0);
    }
    return connInfo;
  }

  public final boolean isIgnoreBadXmppCertificate()
  {
    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
    return sp.getBoolean("pref_ignore_bad_xmpp_ssl_certificate_key", false);
  }

  /**
   * Connects at most once per process. p2pInitialized is set only after connectToServer returns,
   * so if anything before it throws, the next call tries again. The EZ Connect password lookup
   * throws RuntimeException while a master password exists and masterKey is null.
   */
  public final void connectP2p()
  {
    synchronized(p2pLock)
    {
      if(!p2pInitialized)
      {
        // The local variable hides the field; getP2pProvider takes p2pLock again, which works
        // because Java monitors are reentrant for the holding thread.
        P2pProvider p2pProvider = getP2pProvider(true);
        ConnectionInfo2 connInfo = getXmppServerAddress();
        p2pProvider.connectToServer(connInfo.host, connInfo.port, getEzConnectUsername(), getEzConnectPassword(), P2pProvider.createClientId(), isIgnoreBadXmppCertificate());
        p2pInitialized = true;
      }
    }
  }

  public final boolean isSmallScreen()
  {
    return smallScreen;
  }

  public final NamedCode getSession()
  {
    synchronized(sessionLock)
    {
      return session;
    }
  }

  public final void clearSession()
  {
    synchronized(sessionLock)
    {
      session = null;
    }
  }

  /**
   * The native library is loaded before the provider is constructed, and the listener is added
   * right after. With create false this only returns the current value, which is null until a
   * creating call has run.
   */
  public final P2pProvider getP2pProvider(boolean create)
  {
    synchronized(p2pLock)
    {
      if(p2pProvider == null && create)
      {
        System.loadLibrary("");
        p2pProvider = new P2pProvider();
        p2pProvider.addListener(new P2pEventListener(this));
      }
    }
    return p2pProvider;
  }

  public final boolean isEzConnectEnabled()
  {
    SharedPreferences globalSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
    // Defaults to true when the preference has never been written.
    return globalSharedPreferences.getBoolean("pref_enable_ez_connect_key", true);
  }

  public final void setEzConnectEnabled(boolean value)
  {
    SharedPreferences globalSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
    SharedPreferences.Editor editor = globalSharedPreferences.edit();
    editor.putBoolean("pref_enable_ez_connect_key", value);
    // commit writes synchronously before returning, so a later read in the same process sees the
    // new value.
    editor.commit();
  }

  /**
   * When a master password exists, the password is encrypted with the cached key before storage,
   * and a locked key throws RuntimeException. Encryption failures are rethrown as RuntimeException
   * without their cause.
   */
  public final void saveEzConnectCredentials(String username, String password)
  {
    if(hasMasterPassword())
    {
      if(masterKey == null)
        throw new RuntimeException();
      try{
        password = encryptString(password, masterKey);
      }catch(Exception e) {
        throw new RuntimeException();
      }
    }

    // DatabaseHelper.EMPTY_ARRAY serves as the shared lock for every credential write in this
    // class, so this write cannot interleave with a master-password change or removal.
    synchronized(DatabaseHelper.EMPTY_ARRAY)
    {
      DatabaseSession session = dbHelper.getSession();
      try {
        storeEzConnectParameters(session, username, password);
      } finally {
        session.database.close();
      }
    }
  }

  /**
   * Returns "" when the table has no row.
   */
  public final String getEzConnectUsername()
  {
    SQLiteDatabase db = dbHelper.getReadableDatabase();
    String[] username = new String[1];
    try {
      readEzConnectParameters(db, username, null);
    } finally {
      db.close();
    }
    return username[0];
  }

  public final String getEzConnectPassword()
  {
    SQLiteDatabase db = dbHelper.getReadableDatabase();
    String[] password = new String[1];
    try {
      readEzConnectParameters(db, null, password);
    } finally {
      db.close();
    }
    // An empty stored password is returned without decrypting; setMasterPassword and
    // updateEncryption also leave or store an empty EZ Connect password as plain text.
    if(password[0].length() == 0)
      return "";

    // With a master password and no cached key this throws instead of returning the stored
    // ciphertext.
    if(hasMasterPassword())
    {
      if(masterKey == null)
        throw new RuntimeException();
      else
        try {
          return decryptString(password[0], masterKey);
        } catch (Exception e) {
          throw new RuntimeException(e);
        }
    }
    else
      return password[0];
  }

  /**
   * Deleting every row before the insert keeps the table at one row at most. On its own it is not
   * atomic; called from the master-password methods, it runs inside their open transaction.
   */
  public static void storeEzConnectParameters(DatabaseSession session, String username, String password)
  {
    session.delete("ez_connect_parameters", null);
    ContentValues values = new ContentValues();
    values.put("username", username);
    values.put("password", password);
    long rowId = session.insert("ez_connect_parameters", values);
    if(rowId == -1L)
      throw new RuntimeException();
  }

  /**
   * Passes results back through one-element arrays; a null array skips that column. No row yields
   * "" for each requested value, and more than one row throws RuntimeException.
   */
  public static void readEzConnectParameters(SQLiteDatabase db, String[] username, String[] password)
  {
    Cursor cursor = null;
    try {
      String[] selectColumns = { "username", "password" };
      cursor = db.query("ez_connect_parameters", selectColumns, null, null, null, null, null);
      if(cursor.getCount() > 0)
      {
        if(cursor.getCount() != 1)
          throw new RuntimeException();
        cursor.moveToFirst();
        if(username != null)
          username[0] = cursor.getString(0);
        if(password != null)
          password[0] = cursor.getString(1);
      }
      else
      {
        if(username != null)
          username[0] = "";
        if(password != null)
          password[0] = "";
      }
    } finally {
      if(cursor != null)
        cursor.close();
    }
  }

  private void clearUncaughtExceptionFlag()
  {
    // The file name and key must match those read in showCrashReportPrompt exactly, spelling
    // included.
    SharedPreferences sp = getSharedPreferences("com.fenreto.androidrdpclient.preferences.application", MODE_PRIVATE);
    SharedPreferences.Editor editor = sp.edit();
    editor.putBoolean("unchaughtExceptionDetected", false);
    editor.commit();
  }

  /**
   * Does nothing unless the crash flag is set. On SDK versions above 15 the flag is just cleared;
   * on older ones a dialog offers either to install a log collector or to run one, depending on
   * whether any activity handles the SEND_LOG action.
   */
  final void showCrashReportPrompt(final Activity activity)
  {
    SharedPreferences sp = getSharedPreferences("com.fenreto.androidrdpclient.preferences.application", MODE_PRIVATE);
    if(sp.getBoolean("unchaughtExceptionDetected", false))
    {
      if(Build.VERSION.SDK_INT > 15)
      {
        clearUncaughtExceptionFlag();
      }
      else
      {
        final CharSequence appName = getString(R.string.app_name_long);

        PackageManager pm = getPackageManager();
        Intent intent = new Intent("com.fenreto.logcollector.intent.action.SEND_LOG");
        // MATCH_DEFAULT_ONLY limits the query to activities that can receive an implicit intent;
        // an empty list means the install prompt is shown.
        List<ResolveInfo> list = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        final boolean isIntentSafe = list.size() > 0;

        if(!isIntentSafe)
        {
          new AlertDialog.Builder(activity).setTitle(appName).
                 setIcon(android.R.drawable.ic_dialog_info).
                 setMessage(R.string.install_log_collector_prompt).
                 setPositiveButton(android.R.string.ok, new LogCollectorInstallOkListener(this, pm)).
                 setNegativeButton(android.R.string.cancel, new AppDialogClickListener(this)).
                 show();
        }
        else
        {
          new AlertDialog.Builder(activity).setTitle(appName).
                 setIcon(android.R.drawable.ic_dialog_info).
                 setMessage(getString(R.string.run_log_collector_prompt)).
                 setPositiveButton(android.R.string.ok, new SendLogReportClickListener(this, intent)).
                 setNegativeButton(android.R.string.cancel, new AppDialogClickListener(this)).
                 setOnCancelListener(new LogCollectorCancelListener(this)).
                 show();
        }
      }
    }
  }

  /**
   * Rebuilds the key with the same salt and iteration count used when the password was set, then
   * decrypts the stored verifier and compares it with the literal "password". A match caches the
   * key. With no verifier row this throws RuntimeException, so check hasMasterPassword first.
   * decryptString rethrows cipher errors unchanged, so a wrong password may come back as an
   * exception as well as false.
   */
  public final boolean checkMasterPassword(String password) throws InvalidKeySpecException, UnsupportedEncodingException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException
  {
    PBEKeySpec keySpec = new PBEKeySpec(password.toCharArray(), salt, 2);
    SecretKey secret = keyFactory.generateSecret(keySpec);
    String encryptedPassword = getMasterPasswordVerifier();
    if(encryptedPassword == null)
      throw new RuntimeException();
    boolean authenticated =  decryptString(encryptedPassword, secret).equals("password");
    if(authenticated)
      cacheMasterKey(secret);
    return authenticated;
  }

  public final SecretKey getMasterKey()
  {
    return masterKey;
  }

  /**
   * A null secret also refreshes masterKeyTime.
   */
  private void cacheMasterKey(SecretKey secret)
  {
    masterKeyTime = System.currentTimeMillis();
    masterKey = secret;
  }

  public final void clearMasterKey()
  {
    cacheMasterKey(null);
  }

  public final boolean hasMasterPassword()
  {
    // Queries the database on every call.
    return getMasterPasswordVerifier() != null;
  }

  /**
   * The timeout is read in seconds, and 0 or less means no timeout. With 300, the limit is 300000
   * ms: a key cached 200 s ago is unlocked and one cached 400 s ago is not. A negative difference,
   * after the clock moves back, counts as locked. timeoutValue * 1000 is int arithmetic, so values
   * above 2147483 overflow.
   */
  public final boolean isMasterKeyUnlocked()
  {
    if(masterKey != null)
    {
      SharedPreferences globalSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
      int timeoutValue = globalSharedPreferences.getInt("", 0);

      if(timeoutValue > 0)
      {
        long currentTime = System.currentTimeMillis();
        long diff = currentTime - masterKeyTime;
        if(diff >= 0 && diff <= timeoutValue * 1000)
        {
          return true;
        }
        else
        {
          return false;
        }
      }
      else
      {
        return true;
      }
    }
    else
    {
      return false;
    }
  }

  /**
   * Returns null when no verifier row exists and throws RuntimeException for more than one. It
   * opens and closes its own readable database.
   */
  private String getMasterPasswordVerifier()
  {
    String encryptedPassword = null;
    Cursor cursor = null;
    SQLiteDatabase db = dbHelper.getReadableDatabase();
    try {
      String[] selectColumns = { "encrypted_password_verification_phrase" };
      cursor = db.query("master_password", selectColumns, null, null, null, null, null);
      if(cursor.getCount() > 0)
      {
        if(cursor.getCount() != 1)
          throw new RuntimeException();
        cursor.moveToFirst();
        encryptedPassword = cursor.getString(0);
      }
    } finally {
      if(cursor != null)
        cursor.close();
      db.close();
    }
    return encryptedPassword;
  }

  /**
   * The plaintext is the UTF-8 bytes followed by 16 random bytes, so "abc" becomes 3 + 16 = 19
   * bytes before encryption; the ciphertext is then Base64-encoded. This uses the shared static
   * cipher and the instance iv array.
   */
  public final String encryptString(String password, SecretKey secret) throws UnsupportedEncodingException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException
  {
    byte[] utf8ByteArray = password.getBytes("UTF-8");
    random.nextBytes(iv);
    byte[] plaintext = new byte[utf8ByteArray.length + iv.length];
    System.arraycopy(utf8ByteArray, 0, plaintext, 0, utf8ByteArray.length);
    System.arraycopy(iv, 0, plaintext, utf8ByteArray.length, iv.length);
    cipher.init(Cipher.ENCRYPT_MODE, secret);
    byte[] ciphertext = cipher.doFinal(plaintext);
    String encodedString = new String(Base64Coder.encode(ciphertext), "UTF-8");
    return encodedString;
  }

  /**
   * Reverses encryptString: Base64-decode, decrypt, then drop the last 16 bytes before decoding
   * UTF-8. Any Throwable, checked or not, is rethrown unchanged through sneakyThrow.
   */
  public static String decryptString(String password, SecretKey secret) throws UnsupportedEncodingException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException
  {
    try {
      byte[] utf8ByteArray = password.getBytes("UTF-8");
      byte[] ciphertext = Base64Coder.decode(utf8ByteArray);
      cipher.init(Cipher.DECRYPT_MODE, secret);
      byte[] plaintext = cipher.doFinal(ciphertext);
      return new String(plaintext, 0, plaintext.length - 16, "UTF-8");
    } catch(Throwable ex) {
      throw sneakyThrow(ex);
    }
  }

  /**
   * Allowed only when no verifier row exists; otherwise it throws RuntimeException. Inside one
   * transaction it inserts the verifier, encrypts every server and gateway password and a
   * non-empty EZ Connect password with the new key, caches the key, and calls session.commit last.
   * An exception before commit skips it, and the finally block ends and closes the transaction.
   */
  public final void setMasterPassword(String password) throws UnsupportedEncodingException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException
  {
    synchronized(DatabaseHelper.EMPTY_ARRAY) {
      Cursor cursor = null;
      DatabaseSession session = dbHelper.getSession();
      session.database.beginTransaction();
      try {
         String[] selectColumns = { "encrypted_password_verification_phrase" };
         cursor = session.query("master_password", selectColumns);
         if(cursor.getCount() == 0)
         {
           PBEKeySpec keySpec = new PBEKeySpec(password.toCharArray(), salt, 2);
           SecretKey secret = keyFactory.generateSecret(keySpec);
           String encryptedVerificationPhrase = encryptString("password", secret);
           ContentValues values = new ContentValues();
           values.put("encrypted_password_verification_phrase", encryptedVerificationPhrase);
           long result = session.insert("master_password", values);
           if(result == -1)
             throw new RuntimeException();

           // Existing values are treated as plain text here, so empty server and gateway passwords
           // are encrypted too, unlike the EZ Connect password.
           ArrayList<ServerInfo> list = ServerInfo.loadAll(session.database, null);
           for(ServerInfo item: list)
           {
             item.password = encryptString(item.password, secret);
             item.save(session);
           }

           ArrayList<Gateway> list2 = Gateway.loadAll(session.database);
           for(Gateway item: list2)
           {
             item.password = encryptString(item.password, secret);
             item.save(session);
           }

           String[] username = new String[1];
           String[] password2 = new String[1];
           readEzConnectParameters(session.database, username, password2);
           if(password2[0].length() > 0)
           {
             String encryptedPassword = encryptString(password2[0], secret);
             storeEzConnectParameters(session, username[0], encryptedPassword);
           }

           cacheMasterKey(secret);
           session.commit();
         }
         else
         {
           throw new RuntimeException();
         }
      } finally {
        if(cursor != null)
          cursor.close();
        session.database.endTransaction();
        session.database.close();
      }
    }
  }

  /**
   * Needs the current key in masterKey, because each stored password is decrypted with the old key
   * and encrypted again with the new one. Exactly one verifier row must exist; it is replaced, and
   * the new key is cached before commit.
   */
  public final void changeMasterPassword(String password) throws UnsupportedEncodingException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException
  {
    synchronized(DatabaseHelper.EMPTY_ARRAY) {
      DatabaseSession session = dbHelper.getSession();
      session.database.beginTransaction();
      try {
           PBEKeySpec keySpec = new PBEKeySpec(password.toCharArray(), salt, 2);
           SecretKey secret = keyFactory.generateSecret(keySpec);
           String encryptedVerificationPhrase = encryptString("password", secret);
           ContentValues values = new ContentValues();
           values.put("encrypted_password_verification_phrase", encryptedVerificationPhrase);
           // The where clause "1" matches every row, so the count equals the table size and must
           // be exactly 1.
           int rowCount = session.delete("master_password", "1");
           if(rowCount != 1)
             throw new RuntimeException();
           long result = session.insert("master_password", values);
           if(result == -1)
             throw new RuntimeException();

           ArrayList<ServerInfo> list = ServerInfo.loadAll(session.database, null);
           for(ServerInfo item: list)
           {
             String decryptPassword = decryptString(item.password, masterKey);
             item.password = encryptString(decryptPassword, secret);
             item.save(session);
           }

           ArrayList<Gateway> list2 = Gateway.loadAll(session.database);
           for(Gateway item: list2)
           {
             String decryptPassword = decryptString(item.password, masterKey);
             item.password = encryptString(decryptPassword, secret);
             item.save(session);
           }

           String[] username = new String[1];
           String[] password2 = new String[1];
           readEzConnectParameters(session.database, username, password2);
           if(password2[0].length() > 0)
           {
             String decryptPassword = decryptString(password2[0], masterKey);
             String encryptedPassword = encryptString(decryptPassword, secret);
             storeEzConnectParameters(session, username[0], encryptedPassword);
           }

           cacheMasterKey(secret);
           session.commit();
      } finally {
        session.database.endTransaction();
        session.database.close();
      }
    }
  }

  /**
   * Removes the master password: it deletes the verifier, then either decrypts every stored
   * password with the given key or, when the key is null, blanks them all, including the EZ
   * Connect password. Exactly one verifier row must exist, and the work runs in one transaction
   * under the shared write lock.
   */
  public final void updateEncryption(SecretKey secret) throws UnsupportedEncodingException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException
  {
    synchronized(DatabaseHelper.EMPTY_ARRAY) {
      DatabaseSession session = dbHelper.getSession();
      try {
        session.database.beginTransaction();
        int rowCount = session.delete("master_password", "1");
        if(rowCount != 1)
          throw new RuntimeException();

         ArrayList<ServerInfo> list = ServerInfo.loadAll(session.database, null);
         for(ServerInfo item: list)
         {
           if(secret != null)
             item.password = decryptString(item.password, secret);
           else
             item.password = "";
           item.save(session);
         }

         ArrayList<Gateway> list2 = Gateway.loadAll(session.database);
         for(Gateway item: list2)
         {
           if(secret != null)
             item.password = decryptString(item.password, secret);
           else
             item.password = "";
           item.save(session);
         }

         String[] username = new String[1];
         String[] password2 = new String[1];
         readEzConnectParameters(session.database, username, password2);
         // With a key, an empty EZ Connect password is left as it is; with no key, the username is
         // kept and the password is stored as "".
         if(secret != null)
         {
           if(password2[0].length() > 0)
           {
             String decryptPassword = decryptString(password2[0], secret);
             storeEzConnectParameters(session, username[0], decryptPassword);
           }
         }
         else
         {
           storeEzConnectParameters(session, username[0], "");
         }

         session.commit();
      } finally {
        session.database.endTransaction();
        session.database.close();
      }
    }
  }

  /**
   * Reads only the first line of /proc/version. A match must have at least four groups, joined as
   * group 1, a newline, group 2, a space, group 3, a newline, group 4. A failed match, too few
   * groups or an IOException gives "Unavailable".
   */
  private static String readKernelVersion()
  {
    try {
      BufferedReader reader = new BufferedReader(new FileReader("/proc/version"), 256);
      String line;
      try {
        line = reader.readLine();
      } finally {
        reader.close();
      }

      Matcher m = Pattern.compile("").matcher(line);
      if (!m.matches()) {
          Log.e("FenretoRDPClient", "Regex did not match on /proc/version: " + line);
          return "Unavailable";
      } else if (m.groupCount() < 4) {
          Log.e("FenretoRDPClient", "Regex match on /proc/version only returned " + m.groupCount()
                  + " groups");
          return "Unavailable";
      } else {
           return (new StringBuilder(m.group(1)).append("\n").append(
                   m.group(2)).append(" ").append(m.group(3)).append("\n")
                   .append(m.group(4))).toString();
      }
     } catch (IOException e) {
        Log.e("FenretoRDPClient", "IO Exception when getting kernel version for Device Info screen",
          e);
        return "Unavailable";
     }
   }

  public final void startAsyncTask(String activationCode, ActivationState activationState) {
    // execute runs the task asynchronously, so this returns before activation finishes.
    new ActivationTask(this, activationCode, activationState).execute();
  }

  /**
   * Returns null when the stored license or signature is empty or the signature does not verify,
   * printing the reason each time. A GeneralSecurityException inside verification becomes a
   * RuntimeException and is not caught here.
   */
  public final License getLicense()
  {
    License license = null;
    SharedPreferences sp = getSharedPreferences("com.fenreto.androidrdpclient.preferences.application", MODE_PRIVATE);
    String licenseJson = sp.getString("productLicense", "");
    String signature = sp.getString("productLicenseSignature", "");
    if(licenseJson.length() == 0) {
      System.out.println("No license found");
    } else {
      if(signature.length() == 0) {
        System.out.println("No license signature found");
      } else {
        try {
          license = verifyLicenseSignature(licenseJson, signature);
        } catch (LicenseSignatureException ex) {
          System.err.println("Invalid signature, license: " + licenseJson + ", signature: " + signature);
        }
      }
    }
    return license;
  }

  /**
   * This is a blocking call on the caller's thread. Both timeouts are 20 * 1000 * 6 = 120000 ms,
   * which is two minutes. A malformed URL becomes RuntimeException, and any status outside 200–299
   * becomes IOException. Body lines are joined with "\n" before parsing, and JSON errors are
   * rethrown unchanged through sneakyThrow.
   */
  private static JSONObject executeJsonPost(String url, JSONObject json) throws IOException
  {
    try {
      URI uri;
      try {
        uri = new URI(url);
      } catch(URISyntaxException ex) {
        throw new RuntimeException(ex);
      }

      HttpParams httpParameters = new BasicHttpParams();
      HttpConnectionParams.setConnectionTimeout(httpParameters, 20 * 1000 * 6);
      HttpConnectionParams.setSoTimeout(httpParameters, 20 * 1000 * 6);
      HttpClient client = new DefaultHttpClient(httpParameters);
      HttpPost post = new HttpPost(uri);

      StringEntity stringEntity;
      try {
        stringEntity = new StringEntity(json.toString(), "utf-8");
      } catch(UnsupportedEncodingException e) {
        throw new RuntimeException(e);
      }
      post.setEntity(stringEntity);
      post.setHeader("Accept", "application/json");
      post.setHeader("Content-type", "application/json; charset=utf-8");

      HttpResponse response = client.execute(post);
      int statusCode = response.getStatusLine().getStatusCode();
      if(statusCode < 200 || statusCode >= 300)
        throw new IOException("HTTP POST failed, status code: " + statusCode);

      BufferedReader reader;
      try {
        reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"), 8192);
      } catch (UnsupportedEncodingException e) {
        throw new RuntimeException(e);
      } catch (IllegalStateException e) {
        throw new RuntimeException(e);
      }

      StringBuilder responseSb = new StringBuilder();
      String responseLine = null;
      while ((responseLine = reader.readLine()) != null) {
        responseSb.append(responseLine).append("\n");
      }
      JSONTokener tokener = new JSONTokener(responseSb.toString());
      return new JSONObject(tokener);
    } catch(Throwable ex) {
      throw sneakyThrow(ex);
    }
  }

  /**
   * Policy 0 hashes every source, 1 uses ANDROID_ID plus IMEI or else Wi-Fi MAC, and 2 uses IMEI
   * or else MAC; any other value throws RuntimeException.
   */
  public final String getDeviceIdentifier(int policy)
  {
    switch(policy) {
      case 0:
        return computeIdentifierAll();
      case 1:
        return computeIdentifierPhoneOrWifi();
      case 2:
        return computeIdentifierStableOnly();
      default:
        throw new RuntimeException();
    }
  }

  /**
   * Feeds ANDROID_ID, IMEI and Wi-Fi MAC into SHA-1, each only when available, so the result
   * changes if a source appears or disappears.
   */
  private String computeIdentifierAll()
  {
    MessageDigest md;
    try {
      md = MessageDigest.getInstance("SHA-1");
    } catch (NoSuchAlgorithmException e) {
      throw new RuntimeException(e);
    }
    md.update(new byte[]{});

    String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    if(androidId != null)
    {
      try {
        md.update(androidId.getBytes("UTF-8"));
      } catch (UnsupportedEncodingException e) {
        throw new RuntimeException(e);
      }
    }

    TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    if(tm != null)
    {
      String deviceId = tm.getDeviceId();
      if(deviceId != null)
      {
        try {
          md.update(deviceId.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
          throw new RuntimeException(e);
        }
      }
    }

    WifiManager wifiMan = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
    if(wifiMan != null)
    {
      WifiInfo wifiInf = wifiMan.getConnectionInfo();
      if(wifiInf != null)
      {
        String macAddress = wifiInf.getMacAddress();
        if(macAddress != null)
        {
          try{
            md.update(macAddress.getBytes("UTF-8"));
          } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
          }
        }
      }
    }

    byte[] hash = md.digest();
    // Folds the 20-byte SHA-1 into 10 bytes by XORing byte i with byte i + 10.
    byte[] signBit = new byte[10];
    for(int i=0;i<10;++i)
      signBit[i] = (byte)(hash[i] ^ hash[i + 10]);
    // BigInteger reads the bytes as signed two's complement, so the value may be negative; mod
    // always returns a result from 0 up to but not including the modulus.
    BigInteger macInt = new BigInteger(signBit);
    BigInteger oddValue = macInt.mod(getDeviceIdModulus());
    String stringOfMacInt = oddValue.toString(32);
    StringBuilder sb = new StringBuilder();
    // Left-padding with 'Z' matches what a leading '0' digit becomes below, so the result equals
    // the 15-digit zero-padded number after substitution.
    if(stringOfMacInt.length() < 15)
    {
      int pad = 15 - stringOfMacInt.length();
      for(int i=0;i<pad;++i)
        sb.append('Z');
    }
    // Base-32 digits are 0–9 and A–V after uppercasing, so W, X, Y and Z never appear otherwise
    // and the substitution stays one-to-one. For example, 1234 = 1·1024 + 6·32 + 18 gives "16I",
    // which becomes "X6W", padded to "ZZZZZZZZZZZZX6W".
    for(int i=0;i<stringOfMacInt.length();++i) {
        char c = stringOfMacInt.charAt(i);
        c = Character.toUpperCase(c);
        switch(c)
        {
          case '0':
            sb.append('Z');
          break;
          case '1':
            sb.append('X');
          break;
          case 'O':
            sb.append('Y');
          break;
          case 'I':
            sb.append('W');
          break;
          default:
            sb.append(c);
          break;
        }
    }
    return sb.toString();
  }

  /**
   * Same folding and encoding as computeIdentifierAll; only the inputs differ, with the MAC used
   * only when no IMEI was hashed.
   */
  private String computeIdentifierPhoneOrWifi()
  {
    MessageDigest md;
    try {
      md = MessageDigest.getInstance("SHA-1");
    } catch (NoSuchAlgorithmException e) {
      throw new RuntimeException(e);
    }
    md.update(new byte[]{});

    // ANDROID_ID + [IMEI | WI-FI MAC]

    String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    if(androidId != null)
    {
      try {
        md.update(androidId.getBytes("UTF-8"));
      } catch (UnsupportedEncodingException e) {
        throw new RuntimeException(e);
      }
    }

    boolean imceiImeiUpdated = false;
    TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    if(tm != null)
    {
      String deviceId = tm.getDeviceId();
      if(deviceId != null)
      {
        imceiImeiUpdated = true;
        try {
          md.update(deviceId.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
          throw new RuntimeException(e);
        }
      }
    }

    if(!imceiImeiUpdated)
    {
      WifiManager wifiMan = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
      if(wifiMan != null)
      {
        WifiInfo wifiInf = wifiMan.getConnectionInfo();
        if(wifiInf != null)
        {
          String macAddress = wifiInf.getMacAddress();
          if(macAddress != null)
          {
            try {
              md.update(macAddress.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
              throw new RuntimeException(e);
            }
          }
        }
      }
    }

    byte[] hash = md.digest();
    byte[] signBit = new byte[10];
    for(int i=0;i<10;++i)
      signBit[i] = (byte)(hash[i] ^ hash[i + 10]);
    BigInteger macInt = new BigInteger(signBit);
    BigInteger oddValue = macInt.mod(getDeviceIdModulus());
    String stringOfMacInt = oddValue.toString(32);
    StringBuilder sb = new StringBuilder();
    if(stringOfMacInt.length() < 15)
    {
      int pad = 15 - stringOfMacInt.length();
      for(int i=0;i<pad;++i)
        sb.append('Z');
    }
    for(int i=0;i<stringOfMacInt.length();++i) {
        char c = stringOfMacInt.charAt(i);
        c = Character.toUpperCase(c);
        switch(c)
        {
          case '0':
            sb.append('Z');
          break;
          case '1':
            sb.append('X');
          break;
          case 'O':
            sb.append('Y');
          break;
          case 'I':
            sb.append('W');
          break;
          default:
            sb.append(c);
          break;
        }
    }
    return sb.toString();
  }

  /**
   * ANDROID_ID is not hashed here. The IMEI counts only when two reads agree; otherwise the Wi-Fi
   * MAC is used, and with neither, only the empty update reaches the digest.
   */
  private String computeIdentifierStableOnly()
  {
    MessageDigest md;
    try {
      md = MessageDigest.getInstance("SHA-1");
    } catch (NoSuchAlgorithmException e) {
      throw new RuntimeException(e);
    }
    md.update(new byte[]{});

    // [IMEI, if read twice with the same result | WI-FI MAC]

    boolean imceiImeiUpdated = false;
    TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    if(tm != null)
    {
      String deviceId1 = tm.getDeviceId();
      if(deviceId1 != null)
      {
        String deviceId2 = tm.getDeviceId();
        if(deviceId2 != null && deviceId1.equals(deviceId2))
        {
          imceiImeiUpdated = true;
          try {
            md.update(deviceId1.getBytes("UTF-8"));
          } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
          }
        }
      }
    }

    if(!imceiImeiUpdated)
    {
      WifiManager wifiMan = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
      if(wifiMan != null)
      {
        WifiInfo wifiInf = wifiMan.getConnectionInfo();
        if(wifiInf != null)
        {
          String macAddress = wifiInf.getMacAddress();
          if(macAddress != null)
          {
            try {
              md.update(macAddress.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
              throw new RuntimeException(e);
            }
          }
        }
      }
    }

    byte[] hash = md.digest();
    byte[] signBit = new byte[10];
    for(int i=0;i<10;++i)
      signBit[i] = (byte)(hash[i] ^ hash[i + 10]);
    BigInteger macInt = new BigInteger(signBit);
    BigInteger oddValue = macInt.mod(getDeviceIdModulus());
    String stringOfMacInt = oddValue.toString(32);
    StringBuilder sb = new StringBuilder();
    if(stringOfMacInt.length() < 15)
    {
      int pad = 15 - stringOfMacInt.length();
      for(int i=0;i<pad;++i)
        sb.append('Z');
    }
    for(int i=0;i<stringOfMacInt.length();++i) {
        char c = stringOfMacInt.charAt(i);
        c = Character.toUpperCase(c);
        switch(c)
        {
          case '0':
            sb.append('Z');
          break;
          case '1':
            sb.append('X');
          break;
          case 'O':
            sb.append('Y');
          break;
          case 'I':
            sb.append('W');
          break;
          default:
            sb.append(c);
          break;
        }
    }
    return sb.toString();
  }

  /**
   * Both arguments are Base64 text. The first four bytes of the decoded signature are a
   * little-endian key id, and the rest is the RSA signature over the decoded license bytes. Bytes
   * 00 00 00 00 select key 0; 01 00 00 00 gives id 1, which has no entry, so it throws
   * LicenseSignatureException.
   */
  private static License verifyLicenseSignature(String licenseJson, String signature) throws LicenseSignatureException
  {
    byte[] licenseBytes;
    try {
      licenseBytes = licenseJson.getBytes("UTF-8");
    } catch(UnsupportedEncodingException ex) {
      throw new RuntimeException(ex);
    }
    byte[] signatureBytes;
    try {
      signatureBytes = signature.getBytes("UTF-8");
    } catch(UnsupportedEncodingException e) {
      throw new RuntimeException(e);
    }
    licenseBytes = Base64Coder.decode(licenseBytes);
    signatureBytes = Base64Coder.decode(signatureBytes);
    // no key id
    if(signatureBytes.length < 4) {
      System.err.println("No key id in the signature");
      throw new LicenseSignatureException();
    }
    // The fourth byte is widened to long before the shift so that a value of 0x80 or more cannot
    // turn the id negative.
    long keyId = ((signatureBytes[0] & 0xFF) | ((signatureBytes[1] & 0xFF) << 8) | ((signatureBytes[2] & 0xFF) << 16) | ((long) (signatureBytes[3] & 0xFF) << 24));
    RSAPublicKeySpec keyspec = (RSAPublicKeySpec) getLicenseKeys().get(keyId);
    if(keyspec == null) {
      System.err.println("Invalid signature key id:" + keyId);
      throw new LicenseSignatureException();
    }
    else
    {
      try {
        KeyFactory factory = KeyFactory.getInstance("RSA");
        PublicKey pubKey = factory.generatePublic(keyspec);
        Signature sig = Signature.getInstance("");
        sig.initVerify(pubKey);
        sig.update(licenseBytes);
        if(!sig.verify(signatureBytes, 4, signatureBytes.length - 4))
          throw new LicenseSignatureException();
      } catch(GeneralSecurityException ex) {
        // Setup failures such as an unusable key spec are rethrown as RuntimeException without
        // their cause, unlike a failed verification.
        throw new RuntimeException();
      }
      return new License(licenseBytes);
    }
  }

  // Rethrows any throwable unchanged without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
  {
    // The generic cast is unchecked and erased, so the original Throwable leaves as it is. The
    // return type lets callers write "throw sneakyThrow(ex)", so the compiler sees that the
    // calling method ends there.
    throw (T) thrown;
  }
}
