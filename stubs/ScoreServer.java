// Stand-in for the game's high-score servlet http://scores.example/servlet/J2MEHSServlet, which can't be had here.
// Keeps players and their best scores in memory while it runs, on 127.0.0.1; the game reaches it as its HTTP proxy
// (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT). Run: java -cp target/classes ScoreServer [port, 8080]
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpServer;

public final class ScoreServer
{
	public static void main( String[] args ) throws IOException
	{
		start( 0 < args.length ? Integer.parseInt( args[ 0 ] ) : 8080 ); // -- runs until killed
	}

	// -- answers on 127.0.0.1:port (0 takes a free one) until stop()
	public static HttpServer start( int port ) throws IOException
	{
		final Map<String, Integer> players = new LinkedHashMap<String, Integer>(); // -- name: best packed score, null before the first
		HttpServer server = HttpServer.create( new InetSocketAddress( "127.0.0.1", port ), 0 );
		server.createContext( "/servlet/J2MEHSServlet", exchange ->
		{
			Map<String, String> query = new HashMap<String, String>();
			for( String pair : String.valueOf( exchange.getRequestURI().getRawQuery() ).split( "&" ) )
				query.put( pair.substring( 0, Math.max( 0, pair.indexOf( '=' ) ) ), pair.substring( pair.indexOf( '=' ) + 1 ) );
			final String command = query.get( "cmd" ), name = query.get( "playername" );
			StringBuilder body = new StringBuilder();
			try
			{
				if( "cu".equals( command ) && null != name ) // -- name check: a new id if the name was free (now held), 0 if taken
				{
					body.append( players.containsKey( name ) ? 0 : players.size() + 1 ).append( '\n' );
					if( !players.containsKey( name ) ) players.put( name, null );
				}
				else if( "ss".equals( command ) && null != name ) // -- score: seconds | knockouts << 24, the best one kept
				{
					int score = Integer.parseInt( query.get( "score" ) );
					if( null == players.get( name ) || rank( score ) > rank( players.get( name ) ) ) players.put( name, score );
					body.append( "1\n" );
				}
				else if( "s".equals( command ) ) // -- the table: up to 10 "NAME|PACKED|" lines, best first
				{
					List<String> ranked = new ArrayList<String>();
					for( Map.Entry<String, Integer> player : players.entrySet() ) if( null != player.getValue() ) ranked.add( player.getKey() );
					ranked.sort( ( a, b ) -> Long.compare( rank( players.get( b ) ), rank( players.get( a ) ) ) );
					for( String player : ranked.subList( 0, Math.min( 10, ranked.size() ) ) )
						body.append( player ).append( '|' ).append( players.get( player ) ).append( "|\n" );
					if( 0 == body.length() ) body.append( '\n' ); // -- no scores yet: the game reads an empty body as a network error
				}
			}
			catch( NumberFormatException e )
			{
				body.setLength( 0 );
			}
			byte[] bytes = ( 0 < body.length() ? body.toString() : "bad request\n" ).getBytes( "ISO-8859-1" );
			exchange.getResponseHeaders().set( "Content-Type", "text/plain" );
			exchange.sendResponseHeaders( 0 < body.length() ? 200 : 400, bytes.length );
			OutputStream out = exchange.getResponseBody();
			out.write( bytes );
			out.close();
		} );
		server.start();
		return server;
	}

	// -- more knockouts first, then less time
	private static long rank( int packed )
	{
		return ( (long)( packed >>> 24 ) << 24 ) - ( packed & 0xffffff );
	}
}
