/*
 * Maps message patterns to display text for MessageFormatter through the shared INSTANCE. Each key
 * is the English pattern a caller passes in. Most keys map to themselves; some map to a Japanese
 * text and one to a reworded English text. translate looks a pattern up only for
 * MessageFormatter.defaultResource, and format and createException hand INSTANCE to
 * MessageFormatter so every message goes through that lookup.
 */
package VelneRia;

import java.util.Hashtable;

public class ErrorMessages implements MessageTranslator
{
    /**
     * A public, non-final shared instance; format and createException always use whatever this
     * field holds when they are called.
     */
    public static ErrorMessages INSTANCE = new ErrorMessages();
    /**
     * Hashtable accepts neither null keys nor null values, so a null originalMessage passed to
     * translate ends in a NullPointerException.
     */
    private Hashtable<String, String> messages = null;

    
    /**
     * Protected, so code outside the package that wants another table must subclass rather than
     * build a new instance directly.
     */
    protected ErrorMessages()
    {
        messages = new Hashtable<String, String>();

        // Lookups need an exact match, down to punctuation and spacing, so a key that differs by
        // one character falls through to the original text.
        messages.put(
                        "The remoting daemon can not be started.",
                        "The remoting daemon can not be started."
        );
        messages.put(
                        "The MySQL Remoting feature is only available with a server license of the {0}.",
                        "The MySQL Remoting feature is only available with a server license of the {0}."
        );
        messages.put(
                        "The TDS Remoting feature is only available with an Enterprise server license of the {0}.",
                        "The TDS Remoting feature is only available with an Enterprise server license of the {0}."
        );
        // This group of argument checks (variable name, database, connection string, provider
        // prefix, connection, property bag) has no placeholders, so format needs no arguments for
        // them.
        messages.put(
                        "The variable name cannot be empty.",
                        "The variable name cannot be empty."
        );
        messages.put(
                        "Unknown command.",
                        "Unknown command."
        );
        messages.put(
                        "The connection is not open.",
                        "The connection is not open."
        );
        messages.put(
                        "The database name cannot be empty.",
                        "The database name cannot be empty."
        );
        messages.put(
                        "The connection string cannot be empty.",
                        "The connection string cannot be empty."
        );
        messages.put(
                        "The provider prefix cannot be empty.",
                        "The provider prefix cannot be empty."
        );
        messages.put(
                        "The connection cannot be null.",
                        "The connection cannot be null."
        );
        messages.put(
                        "The property bag cannot be null.",
                        "The property bag cannot be null."
        );
        // Null checks for SQL text, procedure, function, parameters and schema database; like the
        // group above, each maps to itself.
        messages.put(
                        "The SQL text cannot be null.",
                        "The SQL text cannot be null."
        );
        messages.put(
                        "The procedure name cannot be null.",
                        "The procedure name cannot be null."
        );
        messages.put(
                        "The function name cannot be null.",
                        "The function name cannot be null."
        );
        messages.put(
                        "The parameters cannot be null.",
                        "The parameters cannot be null."
        );
        messages.put(
                        "The schema database cannot be null.",
                        "The schema database cannot be null."
        );
        // These two read as status notices rather than errors, but they are looked up the same way
        // as the rest.
        messages.put(
                        "No database selected.",
                        "No database selected."
        );
        messages.put(
                        "Database Changed.",
                        "Database Changed."
        );

        messages.put(
                        "No prepared SQL statement.",
                        "No prepared SQL statement."
        );
        // The key holds embedded \r\n line breaks; a caller that builds the text with \n alone
        // will not match and gets its own text back.
        messages.put(
                        "Parameters to a stored procedure must be explicitly named. Pass the variable name and value as a parameter to the stored procedure. \r\nFor example, \r\nset @param1=123 \r\ncall myproc(@param1)",
                        "Parameters to a stored procedure must be explicitly named. Pass the variable name and value as a parameter to the stored procedure. \r\nFor example, \r\nset @param1=123 \r\ncall myproc(@param1)"
        );
        messages.put(
                        "The type of the parameters specified is not valid.",
                        "The type of the parameters specified is not valid."
        );
        messages.put(
                        "The number of parameters specified is not valid.",
                        "The number of parameters specified is not valid."
        );

        // {0} stands for the parameter name; the caller must supply one argument.
        messages.put(
                        "The parameter '{0}' could not be found.",
                        "The parameter '{0}' could not be found."
        );
        // From here the messages cover the wire protocol: handshakes, packets, row data and
        // authentication switching.
        messages.put(
                        "Handshake is necessary for communication.",
                        "Handshake is necessary for communication."
        );
        messages.put(
                        "The column index is not supported from nonquery result.",
                        "The column index is not supported from nonquery result."
        );
        messages.put(
                        "The statement is not prepared.",
                        "The statement is not prepared."
        );
        messages.put(
                        "No current row.",
                        "No current row."
        );
        messages.put(
                        "Invalid row packet.",
                        "Invalid row packet."
        );
        messages.put(
                        "Invalid column count.",
                        "Invalid column count."
        );
        messages.put(
                        "Invalid packet header.",
                        "Invalid packet header."
        );
        messages.put(
                        "Invalid packet size.",
                        "Invalid packet size."
        );
        // {0} carries the detail of what was wrong with the packet.
        messages.put(
                        "Invalid handshake authentication packet, {0}.",
                        "Invalid handshake authentication packet, {0}."
        );
        messages.put(
                        "The protocol version must greater than 4.1.",
                        "The protocol version must greater than 4.1."
        );
        messages.put(
                        "The driver supports only version 10 of the protocol.",
                        "The driver supports only version 10 of the protocol."
        );
        // This key has no trailing period, unlike most of the others, so the caller's pattern must
        // leave it off too.
        messages.put(
                        "Invalid authentication switch request packet",
                        "Invalid authentication switch request packet"
        );
        messages.put(
                        "Too many authentication plugin negotiations.",
                        "Too many authentication plugin negotiations."
        );
        // The stored text differs from its key, so translate returns "Expect an EOF packet." for
        // the pattern "EOF packet expected.".
        messages.put(
                        "EOF packet expected.",
                        "Expect an EOF packet."
        );
        messages.put(
                        "Invalid response packet from server.",
                        "Invalid response packet from server."
        );
        messages.put(
                        "No expected response packet from server.",
                        "No expected response packet from server."
        );
        // This group covers failures while building outgoing packets; each keeps its own text.
        messages.put(
                        "Error creating handshake initialization packet.",
                        "Error creating handshake initialization packet."
        );
        messages.put(
                        "Error creating EOF packet.",
                        "Error creating EOF packet."
        );
        messages.put(
                        "Error creating field packet.",
                        "Error creating field packet."
        );
        messages.put(
                        "Error creating data packet.",
                        "Error creating data packet."
        );
        messages.put(
                        "Error creating result set header packet.",
                        "Error creating result set header packet."
        );
        // No trailing period here either; the key must be matched exactly as written.
        messages.put(
                        "Cannot list fields for table",
                        "Cannot list fields for table"
        );
        messages.put(
                        "The operation timed out.",
                        "The operation timed out."
        );
        // SQL parsing and validation messages follow, through the missing-clause and
        // parameter-count checks.
        messages.put(
                        "Empty statement.",
                        "Empty statement."
        );
        messages.put(
                        "Syntax error.",
                        "Syntax error."
        );
        messages.put(
                        "The primary key must be the only criteria of SQL statement.",
                        "The primary key must be the only criteria of SQL statement."
        );
        messages.put(
                        "LIKE or WHERE clause is missing.",
                        "LIKE or WHERE clause is missing."
        );
        messages.put(
                        "FROM clause is missing.",
                        "FROM clause is missing."
        );
        messages.put(
                        "The input parameter counts do not match.",
                        "The input parameter counts do not match."
        );
        messages.put(
                        "No 'PROCEDURE' or 'FUNCTION' defines.",
                        "No 'PROCEDURE' or 'FUNCTION' defines."
        );
        // Stream and packet I/O failures; these have no placeholders.
        messages.put(
                        "The data packet cannot be null.",
                        "The data packet cannot be null."
        );
        messages.put(
                        "Cannot read bytes from the stream.",
                        "Cannot read bytes from the stream."
        );

        messages.put(
                        "Cannot write bytes to the stream.",
                        "Cannot write bytes to the stream."
        );


        messages.put(
                        "No parser or statement.",
                        "No parser or statement."
        );

        messages.put(
                        "The stream mode is expected.",
                        "The stream mode is expected."
        );
        messages.put(
                        "Error creating auth switch request packet.",
                        "Error creating auth switch request packet."
        );
        
        // {0} stands for the user and {1} for what was asked for, so two arguments are needed.
        messages.put(
                        "The user {0} does not have the permission for {1}",
                        "The user {0} does not have the permission for {1}"
        );

        // {0} is the statement id and {1} the error text.
        messages.put(
                        "Failure closing statement. Statement id: {0}, error: {1}",
                        "Failure closing statement. Statement id: {0}, error: {1}"
        );

        // From here the texts describe command-line options and daemon settings rather than
        // errors.
        messages.put(
                        "Display this help and exit.",
                        "Display this help and exit."
        );
        messages.put(
                        "The database that clients will use to connect. If multiple databases are specified in the config file, connections are allowed to only the database specified on the command line.",
                        "The database that clients will use to connect. If multiple databases are specified in the config file, connections are allowed to only the database specified on the command line."
        );
        messages.put(
                        "The user allowed to connect. Use a configuration file to configure multiple users. If a user is specified on the command line, then only that user is given access.",
                        "The user allowed to connect. Use a configuration file to configure multiple users. If a user is specified on the command line, then only that user is given access."
        );
        messages.put(
                        "The password for the user specified with the user option. If both user and password are set on the command line, the users section in the config file is ignored.",
                        "The password for the user specified with the user option. If both user and password are set on the command line, the users section in the config file is ignored."
        );
        // The key contains a double space after "surfaced."; the caller's text has to match it.
        messages.put(
                        "The connection string used to connect to the data source being surfaced.  If no connection string is specified on the command line, the connection string is read from the config file.",
                        "The connection string used to connect to the data source being surfaced.  If no connection string is specified on the command line, the connection string is read from the config file."
        );
        // The stated defaults (port, connection count, timeout and so on) are only text here;
        // nothing in this class enforces them.
        messages.put(
                        "The port number to use to listen for TCP/IP connections. The default is 3306.",
                        "The port number to use to listen for TCP/IP connections. The default is 3306."
        );
        messages.put(
                        "The maximum number of allowed TCP/IP connections. The default value is 25 connections.",
                        "The maximum number of allowed TCP/IP connections. The default value is 25 connections."
        );
        messages.put(
                        "The session timeout time in seconds. The default is 20.",
                        "The session timeout time in seconds. The default is 20."
        );
        messages.put(
                        "The path of configuration file for the daemon.",
                        "The path of configuration file for the daemon."
        );

        messages.put(
                        "The protocol used for remoting. The options are: MYSQL or TDS. The default value is MYSQL.",
                        "The protocol used for remoting. The options are: MYSQL or TDS. The default value is MYSQL."
        );
        messages.put(
                        "The path of the logfile.",
                        "The path of the logfile."
        );
        // The digits in these option texts are literal text, not placeholders, and pass through
        // unchanged.
        messages.put(
                        "The verbosity of the log. The options are 1 (errors only), 2 (informational). The default is 1.",
                        "The verbosity of the log. The options are 1 (errors only), 2 (informational). The default is 1."
        );
        messages.put(
                        "The database to test the connection with. If this property is not specified, the default database is used.",
                        "The database to test the connection with. If this property is not specified, the default database is used."
        );
        messages.put(
                        "Displays the NodeId of this machine.",
                        "Displays the NodeId of this machine."
        );
        messages.put(
                        "Displays the version of the driver.",
                        "Displays the version of the driver."
        );
        messages.put(
                        "Installs the license on this machine. This option will prompt you for the type of license and other details.",
                        "Installs the license on this machine. This option will prompt you for the type of license and other details."
        );
        messages.put(
                        "Install remoting service.",
                        "Install remoting service."
        );
        messages.put(
                        "Uninstall remoting service.",
                        "Uninstall remoting service."
        );

        // The 0, 1 and 2 in parentheses are literal text and are not format arguments.
        messages.put(
                        "Whether the log is recorded daily (0), weekly (1), or monthly (2). The default is daily",
                        "Whether the log is recorded daily (0), weekly (1), or monthly (2). The default is daily"
        );
        // Server log messages follow, most with placeholders; for example {0} here is filled with
        // the name passed as the first argument.
        messages.put(
                        "{0} remoting server starts.",
                        "{0} remoting server starts."
        );
        messages.put(
                        "Local port: {0}.",
                        "Local port: {0}."
        );
        messages.put(
                        "Test connection successful.",
                        "Test connection successful."
        );
        messages.put(
                        "The connection string must be specified.",
                        "The connection string must be specified."
        );
        messages.put(
                        "The connection string is {0}.",
                        "The connection string is {0}."
        );
        // {0} and {1} appear side by side with a colon between, so the caller passes the host and
        // then the port.
        messages.put(
                        "Incoming connection request from: {0}:{1}.",
                        "Incoming connection request from: {0}:{1}."
        );
        // Three arguments in order: the operation name, the result count and the time in
        // milliseconds.
        messages.put(
                        "The {0} was successful: {1} results ({2} ms).",
                        "The {0} was successful: {1} results ({2} ms)."
        );

        
        messages.put(
                        "The query failed: '{0}'.",
                        "The query failed: '{0}'."
        );

        // {0} is the user, then {1}:{2} as in the connection-request message above.
        messages.put(
                        "User {0} connected from {1}:{2}.",
                        "User {0} connected from {1}:{2}."
        );

        messages.put(
                        "The client max packet size is {0}.",
                        "The client max packet size is {0}."
        );

        messages.put(
                        "The DSN '{0}' does not exist.",
                        "The DSN '{0}' does not exist."
        );

        messages.put(
                        "{0} remoting server is starting.",
                        "{0} remoting server is starting."
        ); 
        messages.put(
                        "The remoting server can't write to the log file at '{0}'. Error: {1}.",
                        "The remoting server can't write to the log file at '{0}'. Error: {1}."
        );
        // {0} is the value and {1} the type it failed to parse as.
        messages.put(
                        "The data format of the value '{0}' is invalid for type '{1}'.",
                        "The data format of the value '{0}' is invalid for type '{1}'."
        );
        messages.put(
                        "The table '{0}' doesn't exists.",
                        "The table '{0}' doesn't exists."
        );
        // From here some entries map an English key to Japanese text, so translate returns the
        // Japanese pattern and MessageFormatter fills the same placeholders.
        messages.put(
                        "The database '{0}' already exists.",
            "データベース'{0}'は既に存在しています。" 
        ); 

        messages.put(
                        "A privilege for the database '{0}' already exists.",
            "データベース'{0}'用の特権が既に存在しています。" 
        ); 
        
        // With argument "sales", format would look up this key, get the Japanese pattern and put
        // "sales" in place of {0}.
        messages.put(
                        "Unknown database '{0}'.",
                        "不明なデータベース'{0}'。" 
        ); 
        
        messages.put(
                        "Unknown store procedure '{0}'.",
                        "不明なストアドプロシージャ '{0}'。" 
        ); 


        messages.put(
                        "The packet '{0}' is not supported.",
                        "パケット'{0}'はサポートされていません。" 
        ); 
        // Entries in this part that map to themselves stay in English while their neighbours are
        // in Japanese.
        messages.put(
                        "The authentication plugin '{0}' is not supported.",
                        "The authentication plugin '{0}' is not supported." 
        ); 
        
        messages.put(
                        "The command '{0}' is not supported.",
                        "コマンド'{0}'はサポートされていません。" 
        ); 


        messages.put(
                        "The function '{0}' is not supported.",
                        "関数'{0}'はサポートされていません。" 
        ); 

        messages.put(
                        "The SQL statement '{0}' is not supported.",
                        "SQLステートメント'{0}'はサポートされていません。" 
        ); 

        messages.put(
                        "The option '{0}' is not supported.",
                        "The option '{0}' is not supported." 
        ); 

        // The Japanese text drops the final period that the key has; only the returned text
        // changes, not the lookup.
        messages.put(
                        "Unrecognized keyword: '{0}'.",
                        "未知のキーワード：'{0}'" 
        ); 
        messages.put(
                        "The variable '{0}' cannot be set.",
                        "変数'{0}'を設定できません。" 
        ); 


        messages.put(
                        "The table '{0}' cannot be found.",
                        "テーブル'{0}'が見つかりませんでした。" 
        ); 

        // The Japanese text puts {1} before {0}, so substitution has to go by index; the table
        // argument still lands on {1}.
        messages.put(
                        "The column '{0}' cannot be found in table '{1}'.",
                        "テーブル'{1}'に列'{0}'が見つかりませんでした。" 
        ); 

        messages.put(
                        "The column '{0}' cannot be found in result.",
                        "結果に列'{0}'が見つかりませんでした。" 
        ); 


        // Both texts use {0} for the product and {1} for the SQL, in a different order.
        messages.put(
                        "There is an error in the SQL syntax; check the manual that corresponds to your '{0}' for the right syntax for SQL '{1}'",
                        "SQL構文のエラーです。SQL '{1}'の正しい構文について、'{0}'の製品マニュアルをご参照ください。" 
        ); 


        messages.put(
                        "The index '{0}' is out of range.",
                        "インデックス'{0}'は範囲外です。" 
        ); 
        
        messages.put(
                        "The operation '{0}' is denied by server.",
                        "操作'{0}'はサーバーから却下されました。" 
        ); 

        // Three arguments: user, host and an extra detail placed after them.
        messages.put(
                        "Access denied for user '{0}'@'{1}'. {2}",
                        "ユーザー'{0}'@'{1}'.{2}に対して、アクセスが却下されました。" 
        ); 


        // {0} is the SQL statement and {1} the error detail, in both languages.
        messages.put(
                        "Failure executing the SQL statement '{0}', {1}.",
                        "SQLステートメント '{0}' の実行に失敗しました、{1}。" 
        ); 


        // Entries from here to the end keep English text for their keys again.
        messages.put(
                        "Invalid username or password.",
                        "Invalid username or password." 
        ); 

        // No trailing period; the caller's pattern must match that exactly.
        messages.put(
                        "The Charset {0} is not supported",
                        "The Charset {0} is not supported" 
        ); 

        messages.put(
                        "Session for user '{0}' has timed out.",
                        "Session for user '{0}' has timed out." 
        ); 

        messages.put(
                        "Idle Tcp connection for '{0}' has timed out.",
                        "Idle Tcp connection for '{0}' has timed out." 
        ); 


        // {0} is the size limit in bytes, passed in by the caller.
        messages.put(
                        "Packet larger than {0} bytes are not supported.",
                        "Packet larger than {0} bytes are not supported." 
        ); 
        messages.put(
                        "The connection has been closed.",
                        "The connection has been closed." 
        ); 

        // The last entry; QueryTimeout in the text is a literal word, not a placeholder.
        messages.put(
                        "The query timed out. Please specify a larger value for QueryTimeout and try again.",
                        "The query timed out. Please specify a larger value for QueryTimeout and try again." 
        ); 
    }


    @Override
    public String translate(String resourceName, String originalMessage)
    {
        String result = originalMessage;

        // A lookup happens only for the default resource; for any other resourceName the original
        // text comes back unchanged, and a null resourceName throws NullPointerException.
        if (resourceName.equals(MessageFormatter.defaultResource)) 
        {
            String translatedMessage = messages.get(originalMessage);

            // A missing key gives null, and null or empty leaves result as originalMessage, so
            // unknown patterns pass through in English.
            if (!StringUtils.isNullOrEmpty(translatedMessage))
            {
                result = translatedMessage;
            }
        }

        return result;
    }


    /**
     * Forwards to MessageFormatter with INSTANCE as the translator, so the pattern is looked up
     * here before its arguments are substituted.
     */
    public static String format(String pattern, Object... arguments) {
        return MessageFormatter.format(INSTANCE, pattern, arguments);
    }

    /**
     * Builds the exception with INSTANCE too, so its message goes through the same table as
     * format.
     */
    public static CryptoException createException(String resourceName, String key, Object... arguments) {
        return MessageFormatter.createException(INSTANCE, resourceName, key, arguments);
    }
}
