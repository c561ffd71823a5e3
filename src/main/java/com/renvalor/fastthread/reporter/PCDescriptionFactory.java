/*
 * Builds the user-facing text for each thread-dump problem in four forms: inline, header, detailed
 * and API. Each builder first obtains a ProblemCountDescription, mostly from
 * ProblemPrinter.buildProblemCountDescription; that object carries the counter used in links. It
 * then fills the string templates declared here by swapping the <A>, <A2>, <M>, <P> and <C>
 * placeholders for opening anchor tags, HTML-escaped names, percentages and counts. Many builders
 * first rewrite "pc" in a caller's anchor to "pc=" plus that counter. Each builder catches and
 * logs its own exceptions, calls the setters only after all texts are built, and still returns the
 * description.
 */
package com.renvalor.fastthread.reporter;

import com.renvalor.diamondgc.reporter.DataFormatter;
import com.renvalor.fastthread.analyzer.ExceptionCode;
import com.renvalor.fastthread.entity.FThread;
import com.renvalor.fastthread.entity.GCThreadType;
import com.renvalor.fastthread.entity.JVMThreadType;
import com.renvalor.fastthread.entity.Lock;
import com.renvalor.fastthread.entity.Pattern;
import com.renvalor.fastthread.entity.ProblemCountDescription;
import com.renvalor.fastthread.entity.WeblogicThreadState;
import com.renvalor.fastthread.util.ProblemPrinter;
import com.renvalor.fastthread.util.ThreadUtil;
import com.renvalor.framework.entity.Severity;
import com.renvalor.util.ExceptionUtil;
import com.renvalor.util.StringUtil;
import com.renvalor.ycrash.report.ReportURL;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Factory to create the various problem counter descriptions -- inline, header,
 * detailed and API descriptions.
 * 
 * The descriptions are stored in a ProblemCountDescription object.
 */
public class PCDescriptionFactory {

	/**
	 * Shared by every builder to log the exception details when text cannot be built; the builder
	 * then returns the description without the texts it had not yet set.
	 */
	private static final Logger s_logger = LogManager.getLogger(PCDescriptionFactory.class);
	
	//Description symbols
	public static final String ANCHOR = "<A>";
	/**
	 * Second link placeholder, used only in socket-read texts, where it is replaced by an opening
	 * tag to the tutorial URL that opens in a new tab. As with <A>, the template already holds the
	 * closing "</a>", so the value swapped in must be an opening tag only.
	 */
	public static final String ANCHOR_2 = "<A2>";
	/**
	 * Some templates below write "<M>" literally instead of concatenating METHOD; both match
	 * because the value is the same, so changing this token means editing those literals too.
	 */
	public static final String METHOD = "<M>";
	/**
	 * Replaced only in the top-CPU header and API texts, either by the formatted CPU average in
	 * parentheses or by an empty string when no average is present.
	 */
	public static final String PERCENTAGE = "<P>";
	/**
	 * Replaced only by buildScavengerDescription, with the number of GC threads in the list it is
	 * given.
	 */
	public static final String COUNT = "<C>";
	
	/**
	 * Fragments containing <A> close the link themselves with "</u></a>", so whatever replaces <A>
	 * must be just an opening tag, such as the one buildAnchorTag returns. The _NO_ANCHOR forms
	 * are for detailed texts, which point at a stack trace printed below instead of linking to
	 * one.
	 */
	public static final String EXAMINE_BELOW_STACK_TRACE_NO_ANCHOR = "Examine below stack trace.";
	public static final String EXAMINE_STACK_TRACE = "Examine their "+ANCHOR+"stack trace.</u></a>";
	public static final String EXAMINE_STACK_TRACE_SINGULAR = "Examine it's "+ANCHOR+"stack trace.</u></a>";
	public static final String EXAMINE_STACK_TRACE_SUPPOSED_TODO = "Examine their "+ANCHOR+" stack trace</u></a>, to make sure threads are doing what it is supposed to do.";
	public static final String EXAMINE_STACK_TRACE_SUPPOSED_TODO_SINGULAR = "Examine it's "+ANCHOR+" stack trace</u></a>, to make sure thread is doing what it is supposed to do.";
	public static final String EXAMINE_STACK_TRACE_LOCK_NOT_RELEASED = "Examine "+ANCHOR+" it's stack trace </u></a> to see why lock is not released. ";
	public static final String EXAMINE_STACK_TRACE_LOCK_NOT_RELEASED_NO_ANCHOR = "Examine below stack trace to see why lock is not released. ";
	public static final String EXAMINE_THEIR_STACK_TRACE_NO_ANCHOR = "Examine their stack trace, to make sure threads are doing what it is supposed to do.";
	public static final String EXAMINE_THEIR_STACK_TRACE_NO_ANCHOR_SINGULAR = "Examine it's stack trace, to make sure thread is doing what it is supposed to do.";
	
	/**
	 * The lowercase EXAMINE_STACK_TRACE_2 forms continue a sentence in the RUNNABLE RSI templates
	 * ("If your application's CPU consumption is high, it's caused..."), which is why they do not
	 * start with a capital.
	 */
	public static final String CAUSED_BECAUSE_STACK_TRACE = "It's caused because of this "+ANCHOR+" stack trace.</u></a>";
	public static final String EXAMINE_STACK_TRACE_2 = "it's caused because of this "+ANCHOR+" stack trace.</u></a>";
	public static final String EXAMINE_STACK_TRACE_2_NO_ANCHOR = "it's caused because of below stack trace.</u></a>";
	
	/**
	 * Padded with spaces on both sides so it can sit between a "." and the next fragment when the
	 * BLOCKED templates are concatenated.
	 */
	public static final String PROLONGED_BLOCKED = " If threads are BLOCKED for a prolonged period, your application may become unresponsive. ";
	/**
	 * Starts with a space because builders prepend a bare count; for example, 4 +
	 * WAITING_EXTERNAL_SYSTEM yields "4 threads are stuck waiting ...". The _1 form is the
	 * singular wording used when exactly one thread is involved.
	 */
	public static final String WAITING_EXTERNAL_SYSTEM = " threads are stuck waiting for response from external system. It can slow down transactions. ";
	public static final String WAITING_EXTERNAL_SYSTEM_1 = " thread is stuck waiting for response from external system. It may slow down transactions. ";
	public static final String SOCKET_READ_TUTORIAL = "https://blog.fastthread.io/2018/09/02/threads-stuck-in-java-net-socketinputstream-socketread0";
	/**
	 * The _NO_ANCHOR variant drops the <A> stack-trace link but keeps <A2>, so detailed texts
	 * still link to the tutorial.
	 */
	public static final String SOCKET_READ_RESOLUTION = "Here are the tips to resolve"+ANCHOR_2+"<u> this problem.</u></a>";
	public static final String SOCKET_READ_EXAMINE_STACK_TRACE = ANCHOR+"Examine their stacktrace</u></a>. Here are tips to resolve "+ANCHOR_2+"this problem.</u></a>"; 
	public static final String SOCKET_READ_EXAMINE_STACK_TRACE_NO_ANCHOR = "Examine below stacktrace. Here are tips to resolve "+ANCHOR_2+"this problem.</u></a>";
	public static final String FINALIZER_TUTORIAL = "https://blog.fastthread.io/2015/11/20/thread-dump-analysis-pattern-leprechaun-trap/";
	/**
	 * Appended in buildTrafficJamDescription when ThreadUtil.isHashTableThread matches the
	 * blocking thread and the class-loader check did not match first.
	 */
	public static final String HASH_TABLE_SOLUTION = "Here are the <a href='https://blog.ycrash.io/2022/04/15/java-hashtable-hashmap-concurrenthashmap-performance-impact/' target='_blank'><u>potential solutions</u></a> to address this problem.";
			
	/**
	 * Base sentence for STUCK-state threads. Builders prepend the count and " thread is " or "
	 * threads are ". The INLINE variant adds an <A> link to the threads, and the DETAILED variant
	 * points to the stack trace printed below.
	 */
	public static final String WEBLOGIC_STUCK_THREADS_API_MSG = " in STUCK state. Threads that are taken out of the pool and not returned after a specified time period are marked as STUCK threads. It may or may not be a problem. ";
	public static final String WEBLOGIC_STUCK_THREADS_INLINE_MSG = WEBLOGIC_STUCK_THREADS_API_MSG+"Study "+ANCHOR+"<u>their stacktrace</u></a> to understand it's behaviour.";
	public static final String WEBLOGIC_STUCK_THREADS_DETAILED_MSG = WEBLOGIC_STUCK_THREADS_API_MSG+"Study the below stacktrace to understand it's behaviour.";
	
	/**
	 * The API forms keep only the first sentence, the plain forms point to the threads listed
	 * below, and the HEADER forms link "Here are the threads" through an <A> filled by
	 * buildAnchorTag.
	 */
	public static final String CIRCULAR_DEADLOCK_API_MSG =  "Application is suffering from multi-level threads deadlock. ";
	public static final String CIRCULAR_DEADLOCK_MSG =  "Application is suffering from multi-level threads deadlock. Below are the threads that are causing the deadlock";
	public static final String CIRCULAR_DEADLOCK_HEADER_MSG =  "Application is suffering from multi-level threads deadlock. "+ANCHOR+"<u>Here are the threads</u></a> that are causing the deadlock";
	public static final String DEADLOCK_API_MSG = 	"The application is suffering from deadlock. ";
	public static final String DEADLOCK_MSG = 	"The application is suffering from deadlock. Below are the threads that are causing the deadlock";
	public static final String DEADLOCK_HEADER_MSG = 	"The application is suffering from deadlock. "+ANCHOR+"<u>Here are the threads</u></a> that are causing the deadlock";
	
	/**
	 * PROBLEM wording is used when severity is DANGER and WARNING wording for any other severity.
	 * The INLINE forms highlight the count with the alert_text span, and the HEADER forms turn
	 * "number of GC Threads" into an <A> link.
	 */
	public static final String SEVERAL_SCAVENGERS_PROBLEM_INLINE_MSG = "There are <span class='alert_text'><b>"+COUNT+" Garbage Collection(GC) Threads</b></span>. This is a very high number of GC Threads. It may affect the application's performance. You may consider reducing GC threads."; 
	public static final String SEVERAL_SCAVENGERS_PROBLEM_HEADER_MSG = "There are <b>"+COUNT+" Garbage Collection(GC) Threads</b></span>. This is a very high "+ANCHOR+"<u>number of GC Threads</u></a>. It may affect the application's performance. You may consider reducing GC threads.";
	public static final String SEVERAL_SCAVENGERS_WARNING_INLINE_MSG = "There are <span class='alert_text'><b>"+COUNT+" Garbage Collection(GC) Threads</b></span>. This might be a high number of GC Threads. It may affect the application's performance. You may consider reducing GC threads.";
	public static final String SEVERAL_SCAVENGERS_WARNING_HEADER_MSG = "There are <b>"+COUNT+" Garbage Collection(GC) Threads</b></span>. This might be a high "+ANCHOR+"<u>number of GC Threads</u></a>. It may affect the application's performance. You may consider reducing GC threads.";
	
	/**
	 * <M> receives the escaped class that implements finalize(); only the HEADER form carries an
	 * <A> link, and only the INLINE form links to the tutorial.
	 */
	public static final String NO_MAD_API_DESC = "finalize() method is implemented in <b><M></b> class. Poorly implemented finalize() method will degrade entire application's performance. ";
	public static final String NO_MAD_INLINE_DESC = "finalize() method is implemented in <b><M></b> class. Poorly implemented finalize() method will degrade entire application's performance. Make sure it is properly implemented. To learn about consequences of poorly implemented finalize() method <a href='https://blog.fastthread.io/2015/11/20/thread-dump-analysis-pattern-leprechaun-trap/'><u>visit here.</u></a>";
	public static final String NO_MAD_HEADER_DESC = "finalize() method is implemented in "+ANCHOR+"<u><M></u></a> class. Poorly implemented finalize() method will degrade entire application's performance. ";
	
	public static final String ADDITIVES_MSG = "New threads are starting to block. It's an indication that lock is not getting released";
	
	/**
	 * Each form begins with a space because buildLeprechaunDesc prepends the escaped name of the
	 * blocking thread; <M> receives the escaped lock details.
	 */
	public static final String LEPRECHAUN_API_MESSAGE = " thread obtained <b><M></b>'s lock & did not release it. Due to that <b>finalizer thread</b> is BLOCKED. If Finalizer thread is blocked for a prolonged period, your application will experience memory problems. ";
	public static final String LEPRECHAUN_HEADER_MESSAGE = " thread obtained <b><M></b>'s lock & did not release it. Due to that <b>finalizer thread</b> is BLOCKED. If Finalizer thread is blocked for a prolonged period, your application will experience memory problems. Examine "+ANCHOR+" it's stack trace </u></a> to see why lock is not released. ";
	public static final String LEPRECHAUN_INLINE_MESSAGE = " thread obtained <b><M></b>'s lock & did not release it. Due to that <b>finalizer thread</b> is BLOCKED as shown in the below graph. If Finalizer thread is blocked for a prolonged period, your application will experience memory problems. Examine "+ANCHOR+" it's stack trace </u></a> to see why lock is not released. ";
	public static final String LEPRECHAUN_DETAILED_MESSAGE = " thread obtained <b><M></b>'s lock & did not release it. Due to that <b>finalizer thread</b> is BLOCKED as shown in the below graph. If Finalizer thread is blocked for a prolonged period, your application will experience memory problems. Examine below stack trace to see why lock is not released. ";
	
	public static final String THREAD_CONSUMING_HIGH_CPU = "thread is consuming high CPU ";
	/**
	 * Ends with <P>, so after replacement TOP_DATA_API_MESSAGE reads "<b>name</b> thread is
	 * consuming high CPU (N%). ", where N is formatted by DataFormatter.decimalFormat.
	 */
	public static final String THREAD_CAUSING_CPU_SPIKE_UP = THREAD_CONSUMING_HIGH_CPU+PERCENTAGE;
	public static final String TOP_DATA_API_MESSAGE = "<b><M></b> "+THREAD_CAUSING_CPU_SPIKE_UP;
	public static final String TOP_DATA_HEADER_MESSAGE = TOP_DATA_API_MESSAGE+"Examine it's "+ANCHOR+"stack trace.</u></a>";
	public static final String TOP_DATA_INLINE_MESSAGE = "This thread is causing CPU consumption to spike up. Examine it's stacktrace given below.";
	public static final String TOP_DATA_DETAILED_MESSAGE = "Below thread is causing CPU consumption to spike up. Examine below stack trace.";
	/**
	 * For GC or JIT compiler threads, buildTopDataCPUDesc uses these two tips in place of the
	 * generic inline text and appends them to the header.
	 */
	public static final String TOP_DATA_GC_THREAD_INLINE_MESSAGE = "High CPU usage is caused by heavy garbage collection activity. To reduce garbage collection activity, please follow the <a href='https://blog.ycrash.io/2023/06/27/how-to-reduce-cpu-consumption-caused-by-garbage-collection/' target='_blank'>tips given here</a>";
	public static final String TOP_DATA_COMPILER_THREAD_INLINE_MESSAGE = "High CPU usage is caused by heavy JIT (Just In Time) compilation. To reduce JIT compilation activity, please follow the <a href='https://blog.ycrash.io/2022/05/26/jvm-c1-c2-compiler-thread-high-cpu-consumption/' target='_blank'>tips given here</a>";
	
	/**
	 * Appended after the quoted thread name and the ExceptionCode message; each starts with a
	 * space for that reason.
	 */
	public static final String EXCEPTION_EXAMINE_HEADER_MESSAGE = " Examine it's "+ANCHOR+" stack trace.</u></a>";
	public static final String EXCEPTION_EXAMINE_INLINE_MESSAGE = " Examine it's stacktrace given below.";
	public static final String EXCEPTION_EXAMINE_API_MESSAGE = " Examine it's stacktrace.";
	
	/**
	 * In the header this prefix is followed by the escaped thread name and then
	 * THREAD_POOL_HYPERLINK_MESSAGE, whose link jumps to the "#threadPool" section of the same
	 * page.
	 */
	public static final String THREAD_POOL_HEADER_MESSAGE = "More than 90% of threads in the ";
	public static final String THREAD_POOL_HYPERLINK_MESSAGE = " pool aren't doing any work. Consider resizing <a href=\"#threadPool\"><u>this thread pool.</u></a>";
	public static final String THREAD_POOL_MESSAGE = " pool aren't doing any work. Consider resizing this thread pool.";
	public static final String THREAD_POOL_BLOCKED_HEADER_MESSAGE = "pool are BLOCKED.";
	public static final String THREAD_POOL_BLOCKED_EXAMINE = " Examine it's "+ANCHOR+" stack trace.</u></a>";
	
	/**
	 * Used unchanged for all four texts by buildThreadsPaused.
	 */
	public static final String THREADS_PAUSED = "Application threads are paused. It happens when there is heavy Garbage Collection activity or memory leak. To learn about Garbage collection tuning/troubleshooting <a href='https://www.youtube.com/watch?v=6G0E4O5yxks' target='_blank'><u>click here</u></a>.";
	/**
	 * Appended to the IN_NATIVE and WAITING inline and detailed texts only, not to their header or
	 * API forms.
	 */
	public static final String RSI_NOTE = "(Note: If your application is unresponsive or poorly responding, it might be caused because these threads).";
	/**
	 * Built on the plural WAITING_EXTERNAL_SYSTEM, so the count prefix always reads "threads are".
	 * The inline form carries <A>, and both forms carry <A2>.
	 */
	public static final String SOCKET_READ_RSI_INLINE_MSG = WAITING_EXTERNAL_SYSTEM+" Examine it's "+ANCHOR+" stack trace.</u></a> "+SOCKET_READ_RESOLUTION;
	public static final String SOCKET_READ_RSI_DETAILED_MSG = WAITING_EXTERNAL_SYSTEM+" Examine it's stack trace given below. "+SOCKET_READ_RESOLUTION;
	
	/**
	 * Opening phrase of the BLOCKED RSI texts; BLOCKED_RSI_API_MSG_RCA_LEN, declared with those
	 * templates, holds its length (24 characters) and is computed from this string at class
	 * initialization, so editing the text changes it.
	 */
	public final static String BLOCKED_RSI_API_MSG_RCA =  " threads are BLOCKED on ";
	
	/**
	 * Returns only an opening <a> tag whose fragment is the description's counter. For dump id 12
	 * and counter 3, the YC header form is "<a href='ft-thread-report.jsp?dumpId=12#3'>" and the
	 * other form is "<a href='#3'>". A null dump id becomes the text "dumpId=null".
	 */
	public static String buildAnchorTag(Integer threadDumpId, ProblemCountDescription pcDesc, boolean isYCHeader){
		if (isYCHeader){
			return "<a href='ft-thread-report.jsp?dumpId="+threadDumpId+"#"+pcDesc.getCounter()+"'>";
			
		}
		return "<a href='#"+pcDesc.getCounter()+"'>";
	}
	
	/**
	 * Replaces every <A> with the anchor and every <M> with the method, skipping a token whose
	 * value StringUtil.isValid rejects, which leaves that placeholder in the text. Callers pass
	 * null for the token they do not want filled. Because <A> is handled first, any "<M>" inside
	 * the anchor value is also replaced by the method.
	 */
	public static String doTokenReplacement(String text, String anchor, String method){
		if (StringUtil.isValid(anchor)){
			text = text.replace(ANCHOR, anchor);	
		}
		if (StringUtil.isValid(method)){
			text = text.replace(METHOD, method);
		}
		return text;
	}

	/**
	 * Escapes the five HTML-significant characters so thread, class and method names cannot inject
	 * markup or new "<A>"/"<M>" tokens into a template. For example, "Map<K,V>" becomes
	 * "Map&lt;K,V&gt;". A null input returns null, and concatenating that yields the text "null".
	 * Apply it to names only, never to whole templates, or the template's own links would be
	 * escaped too.
	 */
	private static String escapeHtml(String text){
		if (text == null) return null;
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++){
			char c = text.charAt(i);
			switch (c){
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '&': sb.append("&amp;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Builds the sentence about locks the blocking thread holds, which buildTrafficJamDescription
	 * inserts after "thread is stuck on ...". It returns an empty builder when there is nothing to
	 * say, so the surrounding sentence reads on without it.
	 */
	protected static StringBuilder heldLocksDetails(FThread blockingThread){
		
		StringBuilder content = new StringBuilder();
		try{
			List<Lock> heldLocks = blockingThread.getHeldLocks();
			// A null or empty lock list yields an empty fragment instead of "obtained 0 lock".
			if (heldLocks == null || heldLocks.size()==0) return content;
			
			content.append(" Before getting stuck, this thread obtained ")
			.append("<b>"+blockingThread.getHeldLocks().size())
			.append(blockingThread.getHeldLocks().size()>1?" locks":" lock")
			.append("</b> (");
			
			// Only the first two locks are listed
			int counter = 0;
			// Stays false for the first lock, so ", " is written only between names.
			boolean insertComma = Boolean.FALSE;
			for (Lock heldLock : heldLocks){

				counter++;
				
				// The third lock adds "..." and stops the loop. With locks A, B and C the text
				// reads "(A lock, B lock...) and never released it.", while the bold count still
				// says 3 locks.
				if (counter>2) {
					content.append("...");
					break;
				}
				
				if (insertComma) {
					content.append(", ");
				} else {
					insertComma = Boolean.TRUE;
				}
				// Lock details are escaped because they end up inside report HTML.
				content.append(escapeHtml(heldLock.getLockDetails())+" lock");
			}
			content.append(") and never released it.");
		} catch (Exception e) {
			// Any failure discards the partial text and returns an empty fragment, so a half-built
			// sentence never reaches the description.
			return new StringBuilder();
		}
		
		return content;
	}
	
	/**
	 * Describes one thread stuck on a method while others are BLOCKED behind it. The common
	 * opening sentence is built once and then extended in four ways, adding a suggested fix for
	 * class-loading or hash-table contention.
	 */
	public static ProblemCountDescription buildTrafficJamDescription(FThread blockingThread, 
			int blockedThreadCount, 
			String threadStringText, 
			String hyperlink, 
			ProblemPrinter pc){	
		
		ProblemCountDescription pcDesc = null;
		// More than 10 blocked threads gives DANGER, 6 to 10 gives WARNING; for example, 12 gives
		// DANGER and 8 gives WARNING. At 5 or fewer, the description is built directly with
		// Severity.NONE and -1 instead of through the printer.
		if (blockedThreadCount>10)
			pcDesc = pc.buildProblemCountDescription(Severity.DANGER,Pattern.TRAFFIC_JAM);
		else if (blockedThreadCount>5)
			pcDesc = pc.buildProblemCountDescription(Severity.WARNING,Pattern.TRAFFIC_JAM);
		else
			pcDesc = new ProblemCountDescription(Severity.NONE,Pattern.TRAFFIC_JAM,-1);

		try{	
			// Every "pc" in the link gets "=" plus the counter appended. A null hyperlink throws
			// here, is caught below, and leaves all four texts unset.
			hyperlink = hyperlink.replace("pc","pc="+pcDesc.getCounter());
			
			// The thread name and current method are escaped because they are placed into HTML.
			// Each form below copies commonText into its own StringBuilder, so the appends do not
			// leak between forms.
			StringBuilder commonText = new StringBuilder("'"+escapeHtml(blockingThread.getSmartName())+"' ")
			.append("thread is stuck on ")
			.append(escapeHtml(blockingThread.getUICurrentMethodName()))
			.append(".")
			.append(heldLocksDetails(blockingThread))
			.append(" Due to that ")
			.append("<b>"+blockedThreadCount + threadStringText+"</b>")
			.append(" BLOCKED ");
			
			StringBuilder solution = new StringBuilder();
			// The class-loader check runs first, so a thread matching both checks gets only the
			// class-loading fix; a thread matching neither gets no fix text.
			if (ThreadUtil.isClassLoaderThread(blockingThread)){
				solution.append(CLASS_LOADING_SOLUTION);
			} else if (ThreadUtil.isHashTableThread(blockingThread)){
				solution.append(HASH_TABLE_SOLUTION);
			}
			
			// The inline form places the rewritten hyperlink right after the quoted thread name so
			// the reader can jump to that thread.
			StringBuilder inlineDescription = new StringBuilder(commonText)
			.append("as shown in the below graph. If threads are BLOCKED for a prolonged period, your application can become unresponsive.")
			.append(" Examine '" + escapeHtml(blockingThread.getSmartName())+"'"+hyperlink)
			.append(" to see why it is BLOCKED. ")
			.append(solution);
			
			// The detailed form has no link, since the stack trace is printed below it.
			StringBuilder detailedDescription = new StringBuilder(commonText)
			.append("as shown in the below graph. If threads are BLOCKED for a prolonged period, you application can become unresponsive.")
			.append(" Examine below stacktrace to see why it is BLOCKED. ")
			.append(solution);
			
			// <A> is left in this text and filled by doTokenReplacement right after, with the
			// rewritten hyperlink as the opening tag that the "</u></a>" closes.
			String headerDescription = new StringBuilder(commonText)
			.append("as shown in this ")
			.append(ANCHOR)
			.append("</u></a>.")
			.append(" If threads are BLOCKED for a prolonged period, your application can become unresponsive. ")
			.append(solution)
			.toString();		
			headerDescription = PCDescriptionFactory.doTokenReplacement(headerDescription, hyperlink, null);
			
			// The API text is the common sentence only, without graph, link or fix text.
			String apiDescription = new StringBuilder(commonText)
			.append(".")
			.toString();
			
			// The setters run only after all four texts are built, so an exception anywhere above
			// leaves every text unset.
			pcDesc.setDescription(inlineDescription.toString());
			pcDesc.setDetailedDescription(detailedDescription.toString());
			pcDesc.setHeaderDescription(headerDescription);
			pcDesc.setApiDescription(apiDescription);
		} catch (Exception e) {
			s_logger.error("Failed to build description:"+ExceptionUtil.getDetails(e));
		}
		
		return pcDesc;
	}
	
	/**
	 * Describes threads in STUCK state. The count is prefixed with the right verb, and a link
	 * opens the list of same-state threads in a new tab.
	 */
	public static ProblemCountDescription buildWeblogicStuckDescription(
			int stuckThreadsCount, String dumpId, ProblemPrinter pc, HttpServletRequest request){
		
		ProblemCountDescription pcDesc = pc.buildProblemCountDescription(Severity.WARNING,Pattern.WEBLOGIC_STUCK_THREADS);
		
		try{
			String problemTextPrefix = " threads are ";
			// Singular wording is used only for exactly one thread; zero keeps the plural.
			if (stuckThreadsCount == 1){
				problemTextPrefix = " thread is ";
			}
			
			// The link opens same-state-threads.jsp filtered to the STUCK state for this dump,
			// with ReportURL.ycParam(request) appended to the query.
			String anchorTag = "<a href='same-state-threads.jsp?state="+WeblogicThreadState.STUCK
			+"&pc&dumpId="+dumpId+ReportURL.ycParam(request)
			+"' target='_blank'>";
			// For example, "...STUCK&pc&dumpId=7..." becomes "...STUCK&pc=5&dumpId=7..." when the
			// counter is 5.
			anchorTag = anchorTag.replace("pc","pc="+pcDesc.getCounter());
			
			String inlineDesc = stuckThreadsCount 
			  + problemTextPrefix 
			  +WEBLOGIC_STUCK_THREADS_INLINE_MSG;
			// Only the inline template has <A>; the detailed and API templates are plain text.
			inlineDesc = PCDescriptionFactory.doTokenReplacement(inlineDesc, 
					anchorTag, null);
			
			String detailedDesc = stuckThreadsCount 
			  + problemTextPrefix 
			  +WEBLOGIC_STUCK_THREADS_DETAILED_MSG;
			
			String apiDesc = stuckThreadsCount
			  + problemTextPrefix
			  + WEBLOGIC_STUCK_THREADS_API_MSG;
			
			pcDesc.setDescription(inlineDesc);
			// The header reuses the inline text, link included.
			pcDesc.setHeaderDescription(inlineDesc);
			pcDesc.setDetailedDescription(detailedDesc);
			pcDesc.setApiDescription(apiDesc);
		} catch (Exception e){
			s_logger.error("Failed to build description:"+ExceptionUtil.getDetails(e));
		}
		
		return pcDesc;
	}
	
	/**
	 * Fatal multi-level deadlock. Its header exists in two variants that differ only in where the
	 * link points; no detailed description is set here.
	 */
	public static ProblemCountDescription buildCircularDeadlockDescription(ProblemPrinter pc, int threadDumpId){
		
		ProblemCountDescription pcDesc = pc.buildProblemCountDescription(Severity.FATAL,Pattern.CIRCULAR_DEADLOCK);
		
		try{
			String inlineDesc = CIRCULAR_DEADLOCK_MSG;
			
			// The in-page variant links to "#" plus the counter.
			String anchorTag = buildAnchorTag(threadDumpId,pcDesc,Boolean.FALSE);
			String headerDescription = doTokenReplacement(CIRCULAR_DEADLOCK_HEADER_MSG,anchorTag,null);
			
			// The YC header variant links to the thread report page for this dump id.
			anchorTag = buildAnchorTag(threadDumpId,pcDesc,Boolean.TRUE);
			String ycHeaderDescription= doTokenReplacement(CIRCULAR_DEADLOCK_HEADER_MSG,anchorTag,null);
			
			pcDesc.setDescription(inlineDesc);
			pcDesc.setHeaderDescription(headerDescription);
			pcDesc.setYCHeaderDescription(ycHeaderDescription);
			pcDesc.setApiDescription(CIRCULAR_DEADLOCK_API_MSG);
		} catch (Exception e){
			s_logger.error("Failed to build description:"+ExceptionUtil.getDetails(e));
		}
		
		return pcDesc;
	}

	/**
	 * Same shape as buildCircularDeadlockDescription, using the two-thread deadlock templates.
	 */
	public static ProblemCountDescription buildDeadlockDescription(ProblemPrinter pc, int threadDumpId){
		
		ProblemCountDescription pcDesc = pc.buildProblemCountDescription(Severity.FATAL,Pattern.DEADLOCK);
		
		try{
			String inlineDesc = DEADLOCK_MSG;
			
			String anchorTag = buildAnchorTag(threadDumpId,pcDesc,Boolean.FALSE);
			String headerDescription = doTokenReplacement(DEADLOCK_HEADER_MSG,anchorTag,null);
			
			anchorTag = buildAnchorTag(threadDumpId,pcDesc,Boolean.TRUE);
			String ycHeaderDescription= doTokenReplacement(DEADLOCK_HEADER_MSG,anchorTag,null);
			
			pcDesc.setDescription(inlineDesc);
			pcDesc.setHeaderDescription(headerDescription);
			pcDesc.setYCHeaderDescription(ycHeaderDescription);
			pcDesc.setApiDescription(DEADLOCK_API_MSG);
		} catch (Exception e){
			s_logger.error("Failed to build description:"+ExceptionUtil.getDetails(e));
		}
		
		return pcDesc;
	}
	
	/**
	 * Reports too many GC threads. The given severity picks the wording, and the count is the size
	 * of gcThreads; a null list throws inside the try and leaves the texts unset.
	 */
	public static ProblemCountDescription buildScavengerDescription(Severity severity, List<FThread> gcThreads, 
			ProblemPrinter pc, Integer threadDumpId){		
		ProblemCountDescription pcDesc = pc.buildProblemCountDescription(severity,Pattern.SEVERAL_SCAVENGERS);		

		try{
			String inlineDescription = null;
			String headerDescription = null;
			String ycHeaderDescription = null;
			
			// Only DANGER selects the "very high" wording; WARNING or any other severity gets the
			// "might be high" wording.
			if (Severity.DANGER == severity){
				inlineDescription = SEVERAL_SCAVENGERS_PROBLEM_INLINE_MSG.replace(COUNT,String.valueOf(gcThreads.size()));
				headerDescription = SEVERAL_SCAVENGERS_PROBLEM_HEADER_MSG.replace(COUNT,String.valueOf(gcThreads.size()));
				ycHeaderDescription = SEVERAL_SCAVENGERS_PROBLEM_HEADER_MSG.replace(COUNT,String.valueOf(gcThreads.size()));
			} else {
				inlineDescription = SEVERAL_SCAVENGERS_WARNING_INLINE_MSG.replace(COUNT,String.valueOf(gcThreads.size()));
				headerDescription = SEVERAL_SCAVENGERS_WARNING_HEADER_MSG.replace(COUNT,String.valueOf(gcThreads.size()));
				ycHeaderDescription = SEVERAL_SCAVENGERS_WARNING_HEADER_MSG.replace(COUNT,String.valueOf(gcThreads.size()));
			}
			
			// The header and YC header start from the same text and differ only in the anchor from
			// buildAnchorTag.
			String anchorTag = buildAnchorTag(threadDumpId,pcDesc,Boolean.FALSE);
			headerDescription = PCDescriptionFactory.doTokenReplacement(headerDescription, anchorTag, null);
			
			anchorTag = buildAnchorTag(threadDumpId,pcDesc,Boolean.TRUE);
			ycHeaderDescription = PCDescriptionFactory.doTokenReplacement(ycHeaderDescription, anchorTag, null);	
			
			pcDesc.setDescription(inlineDescription);
			pcDesc.setHeaderDescription(headerDescription);
			pcDesc.setYCHeaderDescription(ycHeaderDescription);
			// The API text reuses the inline text, span markup included.
			pcDesc.setApiDescription(inlineDescription);

		} catch (Exception e){
			s_logger.error("Failed to build description:"+ExceptionUtil.getDetails(e));
		}
		
		return pcDesc;
	}
	
	/**
	 * Reports a class that implements finalize(). The class name fills <M> in every form, and only
	 * the header forms get a link.
	 */
	public static ProblemCountDescription buildNoMadFinalizerDesc(String finalizeClassName, 
			ProblemPrinter pc, int threadDumpId){
		
		ProblemCountDescription pcDesc = pc.buildProblemCountDescription(Severity.WARNING,Pattern.NOMAD_FINALIZER);	
		
		try{
			// Escaped before substitution so a class name containing "<" or "&" cannot add markup
			// or form a new token in the templates.
			finalizeClassName = escapeHtml(finalizeClassName);
			// Passing null as the anchor leaves <A> untouched; the inline template has none
			// anyway.
			String inlineDesc = doTokenReplacement(PCDescriptionFactory.NO_MAD_INLINE_DESC,null, finalizeClassName);
			
			String anchorTag = buildAnchorTag(threadDumpId,pcDesc,Boolean.FALSE);			
			String headerDesc = doTokenReplacement(NO_MAD_HEADER_DESC, anchorTag, finalizeClassName);
			
			anchorTag = buildAnchorTag(threadDumpId,pcDesc,Boolean.TRUE);
			String ycHeaderDesc = doTokenReplacement(NO_MAD_HEADER_DESC, anchorTag, finalizeClassName);
			
			// The detailed text is the inline text, tutorial link included.
			String detailedDesc = inlineDesc; 
			
			String apiDesc = doTokenReplacement(PCDescriptionFactory.NO_MAD_API_DESC, null, finalizeClassName);

			pcDesc.setDescription(inlineDesc);
		    pcDesc.setHeaderDescription(headerDesc);
		    pcDesc.setYCHeaderDescription(ycHeaderDesc);
		    pcDesc.setDetailedDescription(detailedDesc);
		    pcDesc.setApiDescription(apiDesc);
		    
		} catch (Exception e){
			s_logger.error("Failed to build description:"+ExceptionUtil.getDetails(e));
		}
		
		return pcDesc;
	}
	
	/**
	 * The same sentence is used for all four forms.
	 */
	public static ProblemCountDescription buildAdditiveDesc(ProblemPrinter pc){		

		ProblemCountDescription pcDesc = pc.buildProblemCountDescription(Severity.DANGER,Pattern.ADDITIVES);	
		
		try{
		    pcDesc.setDescription(ADDITIVES_MSG);
		    pcDesc.setHeaderDescription(ADDITIVES_MSG);
		    pcDesc.setDetailedDescription(ADDITIVES_MSG);
		    pcDesc.setApiDescription(ADDITIVES_MSG);
		    
		} catch (Exception e){
			s_logger.error("Failed to build description:"+ExceptionUtil.getDetails(e));
		}
		
		return pcDesc;
	}
	
	/**
	 * Reports a thread holding a lock that blocks the finalizer thread. The thread name is
	 * prepended before token replacement, so escaping it keeps a name containing "<A>" or "<M>"
	 * from being replaced.
	 */
	public static ProblemCountDescription buildLeprechaunDesc(FThread blockingThread, String anchor, String lockDetails, ProblemPrinter pc){
		ProblemCountDescription pcDesc = pc.buildProblemCountDescription(Severity.DANGER,Pattern.TOP_DATA);
		
		try{
			// A null anchor throws here and is caught below, leaving all texts unset.
			anchor = anchor.replace("pc","pc="+pcDesc.getCounter());

			String threadName = escapeHtml(blockingThread.getName());
			lockDetails = escapeHtml(lockDetails);

			String inlineDesc = threadName 
							  + LEPRECHAUN_INLINE_MESSAGE;
			inlineDesc = doTokenReplacement(inlineDesc,anchor,lockDetails);
			
			String headerDesc = threadName 
							  + LEPRECHAUN_HEADER_MESSAGE;
			headerDesc = doTokenReplacement(headerDesc,anchor,lockDetails);
			
			String detailedDesc = threadName 
							  + LEPRECHAUN_DETAILED_MESSAGE;
			detailedDesc = doTokenReplacement(detailedDesc,anchor,lockDetails);
			
			String apiDesc = threadName 
							  + LEPRECHAUN_API_MESSAGE;
			// The API template has no <A>, so only the lock details are filled in.
			apiDesc = doTokenReplacement(apiDesc,anchor,lockDetails);
		  
		    pcDesc.setDescription(inlineDesc);
		    pcDesc.setHeaderDescription(headerDesc);
		    pcDesc.setDetailedDescription(detailedDesc);
		    pcDesc.setApiDescription(apiDesc);
		    
		} catch (Exception e){
			s_logger.error("Failed to build description:"+ExceptionUtil.getDetails(e));
		}
		
		return pcDesc;
	}	
	
	/**
	 * Reports one thread with high average CPU. GC and JIT compiler threads get a cause-specific
	 * tip instead of the generic "examine this thread" text.
	 */
	public static ProblemCountDescription buildTopDataCPUDesc(FThread fThread, String anchor, ProblemPrinter pc){

		Severity severity = null; 
		// At 80 and above the result is DANGER, from 40 to below 80 it is WARNING, and below 40
		// no branch matches, so severity stays null.
		if (DataFormatter.decimalFormat(fThread.getAvgCPU().floatValue()) >= 80){
			severity = Severity.DANGER;
		} 
		if (DataFormatter.decimalFormat(fThread.getAvgCPU().floatValue()) >= 40 
		 && DataFormatter.decimalFormat(fThread.getAvgCPU().floatValue()) < 80){
			severity = Severity.WARNING;
		}
		
		// A null severity from the checks above is passed on to the printer unchanged.
		ProblemCountDescription pcDesc = pc.buildProblemCountDescription(severity, Pattern.TOP_DATA);
		
		try{
			// A non-null result from parsing the thread name marks a GC thread. The GC check takes
			// precedence over the compiler check in every branch below.
			GCThreadType isGCThread = GCThreadType.parseGCThreadType(fThread.getName());
			Boolean isCompilerThread = JVMThreadType.isCompilerThread(fThread);
			anchor = anchor.replace("pc","pc="+pcDesc.getCounter());
			
			String inlineDesc = null;
			if (isGCThread != null){
				inlineDesc = TOP_DATA_GC_THREAD_INLINE_MESSAGE;
			} else if (isCompilerThread) {
				inlineDesc = TOP_DATA_COMPILER_THREAD_INLINE_MESSAGE;
			} else {			
				inlineDesc = doTokenReplacement(TOP_DATA_INLINE_MESSAGE, anchor, null);
			}

			// The percentage piece is the formatted average in parentheses followed by "%). ", or
			// an empty string when the average is null.
			String CPUPercentage = (fThread.getAvgCPU()!=null)? "("+String.valueOf(DataFormatter.decimalFormat(fThread.getAvgCPU().floatValue()))+"%). " : "";
			// <P> is replaced first; then doTokenReplacement fills <A> with the rewritten anchor
			// and <M> with the escaped smart name.
			String hearderMessage = TOP_DATA_HEADER_MESSAGE.replace(PERCENTAGE, CPUPercentage);			
			String headerDesc = doTokenReplacement(hearderMessage,anchor,escapeHtml(fThread.getSmartName()));
			// For GC or compiler threads, the header also carries the tip, so it names both the
			// thread and the cause.
			if (isGCThread != null || isCompilerThread){
				headerDesc = new StringBuilder(headerDesc)
					.append(" ").append(inlineDesc).toString();
			}
			
			// For GC or compiler threads, the detailed text is the tip alone; otherwise it is the
			// generic "below thread" text.
			String detailedDesc = (isGCThread != null || isCompilerThread)? inlineDesc : doTokenReplacement(TOP_DATA_DETAILED_MESSAGE, anchor, null);
			
			// The API text uses the same wording as the header minus the "Examine it's stack
			// trace" link.
			String apiDesc = TOP_DATA_API_MESSAGE.replace(PERCENTAGE, CPUPercentage);
			apiDesc = doTokenReplacement(apiDesc,anchor,escapeHtml(fThread.getSmartName()));
		  
		    pcDesc.setDescription(inlineDesc);
		    pcDesc.setHeaderDescription(headerDesc);
		    pcDesc.setDetailedDescription(detailedDesc);
		    pcDesc.setApiDescription(apiDesc);		    
		} catch (Exception e){
			s_logger.error("Failed to build description:"+ExceptionUtil.getDetails(e));
		}
		
		return pcDesc;
	}	
	
	/**
	 * Reports a thread whose stack shows an exception. The text is the quoted, escaped smart name
	 * followed by eCode.errorMsg(fThread), which is appended as returned without escaping.
	 */
	public static ProblemCountDescription builExceptionDesc(FThread fThread, ExceptionCode eCode, String anchor, ProblemPrinter pc){
		ProblemCountDescription pcDesc = pc.buildProblemCountDescription(Severity.WARNING, Pattern.PORTFOLIO);
		
		try{
			StringBuilder errorMsg = new StringBuilder("'").append(escapeHtml(fThread.getSmartName())).append("' ")
					.append(eCode.errorMsg(fThread));
			
		    String inlineDescription = new StringBuilder(errorMsg)
		    .append(EXCEPTION_EXAMINE_INLINE_MESSAGE).toString();

		    // <A> is replaced with String.replace directly, so a null anchor throws, is caught,
		    // and leaves every text unset.
		    String headerDescription = new StringBuilder(errorMsg)
			.append(EXCEPTION_EXAMINE_HEADER_MESSAGE.replace(ANCHOR,anchor)).toString();		
		    
		    String apiDescription = new StringBuilder(errorMsg)
		    .append(EXCEPTION_EXAMINE_API_MESSAGE).toString();
		    
			pcDesc.setDescription(inlineDescription);
		    pcDesc.setHeaderDescription(headerDescription);
		    // The detailed text reuses the inline text.
		    pcDesc.setDetailedDescription(inlineDescription);
		    pcDesc.setApiDescription(apiDescription);		    
		} catch (Exception e){
			s_logger.error("Failed to build description:"+ExceptionUtil.getDetails(e));
		}
		
		return pcDesc;
	}
	
	/**
	 * Reports a mostly idle thread pool. Only the header names the pool's thread and links to the
	 * thread pool section.
	 */
	public static ProblemCountDescription buildThreadPoolDesc(ProblemPrinter pc, String threadName){
		ProblemCountDescription pcDesc = pc.buildProblemCountDescription(Severity.WARNING, Pattern.EXCEPTION);

		try{
			String headerDesc = THREAD_POOL_HEADER_MESSAGE+escapeHtml(threadName)+THREAD_POOL_HYPERLINK_MESSAGE;
			// The detailed, inline and API texts omit the thread name and the link.
			String detailedMessage = THREAD_POOL_HEADER_MESSAGE+THREAD_POOL_MESSAGE;
			
			pcDesc.setDescription(detailedMessage);
		    pcDesc.setHeaderDescription(headerDesc);
		    pcDesc.setDetailedDescription(detailedMessage);
		    pcDesc.setApiDescription(detailedMessage);		    
		} catch (Exception e){
			s_logger.error("Failed to build description:"+ExceptionUtil.getDetails(e));
		}
		
		return pcDesc;
	}
	

	/**
	 * Reports a pool whose threads are mostly BLOCKED. Only the header names the thread and links
	 * its stack trace; the other three texts share one fixed sentence.
	 */
	public static ProblemCountDescription buildThreadPoolBlockedDesc(ProblemPrinter pc, String anchor, String threadName){
		ProblemCountDescription pcDesc = pc.buildProblemCountDescription(Severity.WARNING, Pattern.EXCEPTION);
		
		try{
			// The anchor is used as given; unlike most builders, "pc" is not rewritten with the
			// counter here.
			String headerMessage = THREAD_POOL_HEADER_MESSAGE+escapeHtml(threadName)+THREAD_POOL_BLOCKED_HEADER_MESSAGE+THREAD_POOL_BLOCKED_EXAMINE.replace(ANCHOR, anchor);
			String detailedMessage = "More than 90% of threads in the pool are BLOCKED.";
			
			pcDesc.setDescription(detailedMessage);
		    pcDesc.setHeaderDescription(headerMessage);
		    pcDesc.setDetailedDescription(detailedMessage);
		    pcDesc.setApiDescription(detailedMessage);		    
		} catch (Exception e){
			s_logger.error("Failed to build description:"+ExceptionUtil.getDetails(e));
		}
		
		return pcDesc;
	}

	/**
	 * Reports paused application threads with one fixed sentence for all four texts.
	 */
	public static ProblemCountDescription buildThreadsPaused(ProblemPrinter pc, HttpServletRequest request){
		
		ProblemCountDescription pcDesc = pc.buildProblemCountDescription(Severity.DANGER,Pattern.THREADS_PAUSED);
		
		try{
			String inlineDescription = PCDescriptionFactory.THREADS_PAUSED;
			String detailedDescription = PCDescriptionFactory.THREADS_PAUSED;

			String headerDescription = PCDescriptionFactory.THREADS_PAUSED;

			String apiDescription = PCDescriptionFactory.THREADS_PAUSED;
			
			pcDesc.setDescription(inlineDescription);
			pcDesc.setHeaderDescription(headerDescription);
			pcDesc.setDetailedDescription(detailedDescription);
			pcDesc.setApiDescription(apiDescription);
		} catch (Exception e){
			s_logger.error("Failed to build description:"+ExceptionUtil.getDetails(e));
		}
		
		return pcDesc;
	}
	
	//Socket read methods (RSIs)
	public static ProblemCountDescription buildSocketReadRSIDescription(Severity severity, List<FThread> rsiThreads, String anchor, ProblemPrinter pc){
		
		// Describes threads waiting on a socket read. Every form except the API form links both a
		// stack trace and the tutorial.
		ProblemCountDescription pcDesc = pc.buildProblemCountDescription(severity, Pattern.RSI);		
		
		try{
			// The counter is appended to "pc" before the anchor fills any template.
			anchor = anchor.replace("pc","pc="+pcDesc.getCounter());

			// The count is prefixed to a template that starts with a space; <A> is filled by
			// doTokenReplacement, and <A2> by a direct replace with the tutorial link opening in a
			// new tab.
			String inlineText = rsiThreads.size()+SOCKET_READ_RSI_INLINE_MSG;
			inlineText = doTokenReplacement(inlineText, anchor, null);
			inlineText = inlineText.replace(ANCHOR_2,"<a href=\""+SOCKET_READ_TUTORIAL+"\" target=\"_blank\">");			

			// The header text is built the same way as the inline text, so the two are identical.
			String headerText = rsiThreads.size()+SOCKET_READ_RSI_INLINE_MSG;
			headerText = doTokenReplacement(headerText, anchor, null);
			headerText = headerText.replace(ANCHOR_2,"<a href=\""+SOCKET_READ_TUTORIAL+"\" target=\"_blank\">");			
			
			String detailedText = rsiThreads.size()+SOCKET_READ_RSI_DETAILED_MSG;
			detailedText = doTokenReplacement(detailedText, anchor, null);
			detailedText = detailedText.replace(ANCHOR_2,"<a href=\""+SOCKET_READ_TUTORIAL+"\" target=\"_blank\">");			
			
			// The API text has no links and always uses the plural wording, even for one thread.
			String apiDescription = rsiThreads.size()+WAITING_EXTERNAL_SYSTEM;
			
			pcDesc.setDescription(inlineText);
			pcDesc.setHeaderDescription(headerText);
			pcDesc.setDetailedDescription(detailedText);
			pcDesc.setApiDescription(apiDescription);

		} catch (Exception e){
			s_logger.error("Failed to build description:"+ExceptionUtil.getDetails(e));
		}
		
		return pcDesc;
	}

	//Blocked RSI messages
    public final static int BLOCKED_RSI_API_MSG_RCA_LEN =  BLOCKED_RSI_API_MSG_RCA.length();
	/**
	 * All four BLOCKED templates share the "BLOCKED on <M>." sentence plus PROLONGED_BLOCKED. The
	 * header and inline forms are identical and link the stack trace; the detailed form points
	 * below; the API form stops after the shared sentence.
	 */
	public final static String BLOCKED_RSI_API_MSG = ""+
			   " threads are BLOCKED on "+METHOD+"."+PROLONGED_BLOCKED
			  +"";
	public final static String BLOCKED_RSI_HEADER_MSG = ""+
			   " threads are BLOCKED on "+METHOD+"."+PROLONGED_BLOCKED
			  +EXAMINE_STACK_TRACE;
	public final static String BLOCKED_RSI_INLINE_MSG = ""+
			   " threads are BLOCKED on "+METHOD+"."+PROLONGED_BLOCKED
			  +EXAMINE_STACK_TRACE;
	public final static String BLOCKED_RSI_DETAILED_MSG = ""+
			   " threads are BLOCKED on "+METHOD+"."+PROLONGED_BLOCKED
			  +EXAMINE_BELOW_STACK_TRACE_NO_ANCHOR;

	/**
	 * UUID_SOLUTION begins with its own space, so the UUID variants concatenate it directly, while
	 * CLASS_LOADING_SOLUTION has no leading space and gets " " added.
	 */
	public final static String UUID_SOLUTION = " Here are the <a href='https://blog.ycrash.io/2022/03/09/java-uuid-generation-performance-impact/' target='_blank'><u>potential solutions</u></a> to address this problem.";

	public final static String BLOCKED_UUID_RSI_HEADER_MSG = BLOCKED_RSI_HEADER_MSG + UUID_SOLUTION;
	public final static String BLOCKED_UUID_RSI_INLINE_MSG = BLOCKED_RSI_INLINE_MSG + UUID_SOLUTION;
	public final static String BLOCKED_UUID_RSI_DETAILED_MSG = BLOCKED_RSI_DETAILED_MSG + UUID_SOLUTION;

	/**
	 * Builders prefix the thread count; the header and inline forms are identical and add the
	 * stack-trace link.
	 */
	public final static String LAST_EXECUTED_METHODS_MSG = " threads were executing "+METHOD+". It can slow down transactions. ";
	public final static String LAST_EXECUTED_METHODS_HEADER_MSG = LAST_EXECUTED_METHODS_MSG+EXAMINE_STACK_TRACE;
	public final static String LAST_EXECUTED_METHODS_INLINE_MSG = LAST_EXECUTED_METHODS_MSG+EXAMINE_STACK_TRACE;

	/**
	 * Also appended in buildTrafficJamDescription when the blocking thread is a class-loader
	 * thread.
	 */
	public final static String CLASS_LOADING_SOLUTION =  "Here are the <a href='https://blog.ycrash.io/2022/04/13/java-class-loading-performance-impact/' target='_blank'><u>potential solutions</u></a> to address this problem.";

	public final static String BLOCKED_CLASS_LOADING_RSI_HEADER_MSG = BLOCKED_RSI_HEADER_MSG + " " + CLASS_LOADING_SOLUTION;
	public final static String BLOCKED_CLASS_LOADING_RSI_INLINE_MSG = BLOCKED_RSI_INLINE_MSG + " " + CLASS_LOADING_SOLUTION;
	public final static String BLOCKED_CLASS_LOADING_RSI_DETAILED_MSG = BLOCKED_RSI_DETAILED_MSG + " " + CLASS_LOADING_SOLUTION;

	//IN_NATIVE RSI messages
	public final static String IN_NATIVE_RSI_API_MSG = ""+
	   " threads are in IN_NATIVE state and they all have same stack trace. If multiple threads exhibit same stack trace, you might want to examine ";
	/**
	 * The header adds an <A> link to the stack trace; the inline form adds that link plus
	 * RSI_NOTE; the detailed form has the same wording without a link.
	 */
	public final static String IN_NATIVE_RSI_HEADER_MSG = 
		   " threads are in IN_NATIVE state and they all have same stack trace. If multiple threads exhibit same stack trace, you might want to examine "
		  +ANCHOR+"their stack trace</u></a>. ";
	public final static String IN_NATIVE_RSI_INLINE_MSG = 
		   " threads are in IN_NATIVE state and they all have same stack trace. If multiple threads exhibit same stack trace, you might want to examine "
		  +ANCHOR+"their stack trace</u></a>. "+RSI_NOTE;
	public final static String IN_NATIVE_RSI_DETAILED_MSG = 
		   " threads are in IN_NATIVE state and they all have same stack trace. If multiple threads exhibit same stack trace, you might want to examine "
		  +"their stack trace. "+RSI_NOTE;

	/**
	 * Shared by the WAITING templates; WAITING_EXHIBIT_SAME_TRACKTRACE_LEN holds its length and is
	 * computed from it at class initialization, so editing the text changes that value.
	 */
	public final static String WAITING_EXHIBIT_SAME_STACK_TRACE = " and they all have same stack trace. If multiple threads exhibit same stack trace, you might want to examine ";

	//Waiting RSI messages
    public final static int WAITING_EXHIBIT_SAME_TRACKTRACE_LEN =  WAITING_EXHIBIT_SAME_STACK_TRACE.length();
	public final static String WAITING_RSI_API_MSG = ""+
	   " threads are WAITING on "+METHOD+" "+WAITING_EXHIBIT_SAME_STACK_TRACE;
	/**
	 * The header and inline forms end with an <A> link to the stack trace, and the inline and
	 * detailed forms add RSI_NOTE. <M> receives the escaped method of the first thread.
	 */
	public final static String WAITING_RSI_HEADER_MSG = 
								" threads are WAITING on "+METHOD+" "+WAITING_EXHIBIT_SAME_STACK_TRACE
								+ANCHOR+"their stack trace</u></a>. ";
	public final static String WAITING_RSI_INLINE_MSG = 
			  " threads are WAITING on "+METHOD+" "+WAITING_EXHIBIT_SAME_STACK_TRACE
			  +ANCHOR+"their stack trace</u></a>. "+RSI_NOTE;
	public final static String WAITING_RSI_DETAILED_MSG = 
			  " threads are WAITING on "+METHOD+" "+WAITING_EXHIBIT_SAME_STACK_TRACE
			  +"their stack trace. "+RSI_NOTE;

	//Runnable RSI messages
	public final static String RUNNABLE_RSI_INLINE_MSG = " threads are in RUNNABLE state and they all have same stack trace. If your application's CPU consumption is high, "+EXAMINE_STACK_TRACE_2;
	/**
	 * The inline form links the stack trace through EXAMINE_STACK_TRACE_2; this detailed form
	 * refers to the trace below without a link.
	 */
	public final static String RUNNABLE_RSI_DETAILED_MSG = " threads are in RUNNABLE state and they all have same stack trace. If your application's CPU consumption is high, "+EXAMINE_STACK_TRACE_2_NO_ANCHOR;

	//Thread mill messages
	public final static String THREAD_LOOP_MSG = "If threads loop infinitely, CPU consumption will start to spike up.";
	/**
	 * buildTreadMillDescription prepends the count and a space; the _1_THREAD wording is used when
	 * there is at most one thread.
	 */
	public final static String THREAD_MILL_INLINE_MSG = " threads are looping on "+METHOD+". If threads loop infinitely, CPU consumption will start to spike up. Looping threads stack trace are given below, examine it.";
	public final static String THREAD_MILL_INLINE_MSG_1_THREAD = " thread is looping on "+METHOD+". If threads loop infinitely, CPU consumption will start to spike up. Looping thread's stack trace is given below, examine it.";
	
	/**
	 * The API form ends after the warning sentence; the header adds a link to the looping threads'
	 * stack trace.
	 */
	public final static String THREAD_MILL_API_MSG = " threads are looping on "+METHOD+". If threads loop infinitely, CPU consumption will start to spike up.";
	public final static String THREAD_MILL_HEADER_MSG = " threads are looping on "+METHOD+". If threads loop infinitely, CPU consumption will start to spike up. Examine "+ANCHOR+"<u> their stacktrace</u></a>.";
	
	public final static String THREAD_MILL_API_MSG_1_THREAD = " thread is looping on "+METHOD+"</a>. If threads loop infinitely, CPU consumption will start to spike up.";
	/**
	 * Singular header with the link; <A> is replaced directly with a same-state-threads hyperlink.
	 */
	public final static String THREAD_MILL_HEADER_MSG_1_THREAD = " thread is looping on "+METHOD+"</a>. If threads loop infinitely, CPU consumption will start to spike up. Examine "+ANCHOR+"<u> it's stacktrace</u></a>.";
	
	//Atherosclerosis - socket read messages
	public final static String A_SOCKET_READ_INLINE_MSG = WAITING_EXTERNAL_SYSTEM+PCDescriptionFactory.SOCKET_READ_EXAMINE_STACK_TRACE_NO_ANCHOR;
	/**
	 * Socket-read wording for BLOCKED threads; the inline forms keep only the tutorial link, and
	 * the header forms also link the stack trace.
	 */
	public final static String A_SOCKED_READ_INLINE_MSG_1_THREAD = WAITING_EXTERNAL_SYSTEM_1+PCDescriptionFactory.SOCKET_READ_EXAMINE_STACK_TRACE_NO_ANCHOR;
	public final static String A_SOCKET_READ_HEADER_MSG = WAITING_EXTERNAL_SYSTEM+PCDescriptionFactory.SOCKET_READ_EXAMINE_STACK_TRACE;
	public final static String A_SOCKED_READ_HEADER_MSG_1_THREAD = WAITING_EXTERNAL_SYSTEM_1+PCDescriptionFactory.SOCKET_READ_EXAMINE_STACK_TRACE;
	
	//Atherosclerosis - common
	public final static String ATHEROSCLEROSIS_EXAMINE_STACK_TRACE = " Examine below stacktrace to see why they are BLOCKED.";
	
	/**
	 * The inline and detailed texts point to the trace below; the header forms use a link instead.
	 */
	public final static String ATHEROSCLEROSIS_INLINE_MSG = 
			  " threads are BLOCKED on "+METHOD+"."+PROLONGED_BLOCKED
			  +ATHEROSCLEROSIS_EXAMINE_STACK_TRACE;
	
	public final static String ATHEROSCLEROSIS_INLINE_MSG_1_THREAD = 
			  " thread is BLOCKED on "+METHOD+"."+PROLONGED_BLOCKED
			  +ATHEROSCLEROSIS_EXAMINE_STACK_TRACE;
	
	/**
	 * The <A> here is replaced by a same-state-threads hyperlink followed by "<u>", which the
	 * trailing "</u></a>" closes.
	 */
	public final static String ATHEROSCLEROSIS_HEADER_EXAMINE_STACK_TRACE = ANCHOR+" Examine their stacktrace.</u></a>";
	
	/**
	 * The API forms end after PROLONGED_BLOCKED; the header forms append the link above.
	 */
	public final static String ATHEROSCLEROSIS_API_MSG =
			" threads are BLOCKED on "+METHOD+"."+PROLONGED_BLOCKED;
			
	public final static String ATHEROSCLEROSIS_HEADER_MSG = ATHEROSCLEROSIS_API_MSG+ATHEROSCLEROSIS_HEADER_EXAMINE_STACK_TRACE;

	public final static String ATHEROSCLEROSIS_API_MSG_1 =
			" thread is BLOCKED on "+METHOD+"."+PROLONGED_BLOCKED;
			
	public final static String ATHEROSCLEROSIS_HEADER_MSG_1 = ATHEROSCLEROSIS_API_MSG_1+ATHEROSCLEROSIS_HEADER_EXAMINE_STACK_TRACE;
	
	//Lengthy Stack messages
	public final static String LENGTHY_MSG = " threads stack length is greater 400 lines. Large size stacks may cause StackOverflowError. ";
	/**
	 * Builders prefix the count of threads whose stacks exceed the 400 lines stated in the text;
	 * the _SINGULAR forms are for a count of one or less.
	 */
	public final static String LENGTHY_MSG_SINGULAR = " thread's stack length is greater 400 lines. Large size stacks may cause StackOverflowError. ";
	
	/**
	 * The inline forms add a linked "doing what it is supposed to do" hint.
	 */
	public final static String LENGTHY_INLINE_MSG = LENGTHY_MSG+EXAMINE_STACK_TRACE_SUPPOSED_TODO;
	public final static String LENGTHY_INLINE_MSG_SINGULAR = LENGTHY_MSG_SINGULAR+EXAMINE_STACK_TRACE_SUPPOSED_TODO_SINGULAR;
	
	/**
	 * The header forms add only a short linked "Examine stack trace".
	 */
	public final static String LENGTHY_HEADER_MSG = LENGTHY_MSG+EXAMINE_STACK_TRACE;
	public final static String LENGTHY_HEADER_MSG_SINGULAR = LENGTHY_MSG_SINGULAR+EXAMINE_STACK_TRACE_SINGULAR;
	
	/**
	 * The detailed forms give the same hint without a link.
	 */
	public final static String LENGTHY_DETAILED_MSG = LENGTHY_MSG+EXAMINE_THEIR_STACK_TRACE_NO_ANCHOR;
	public final static String LENGTHY_DETAILED_MSG_SINGULAR = LENGTHY_MSG_SINGULAR+EXAMINE_THEIR_STACK_TRACE_NO_ANCHOR_SINGULAR;
	
	/**
	 * Delegates with the class-loading templates, which add the class-loading fix link to the
	 * inline, header and detailed texts.
	 */
	public static ProblemCountDescription buildBlockedClassLoadingRSIDescription(Severity severity, List<FThread> rsiThreads,
			String anchor, ProblemPrinter pc) {

		return buildBlockedRSIDescription(severity, rsiThreads, anchor, pc, BLOCKED_CLASS_LOADING_RSI_INLINE_MSG, BLOCKED_CLASS_LOADING_RSI_HEADER_MSG,
				BLOCKED_CLASS_LOADING_RSI_DETAILED_MSG);
	}

	/**
	 * Delegates with the UUID templates, which add the UUID fix link to the inline, header and
	 * detailed texts.
	 */
	public static ProblemCountDescription buildBlockedUUIDRSIDescription(Severity severity, List<FThread> rsiThreads,
																		 String anchor, ProblemPrinter pc) {

		return buildBlockedRSIDescription(severity, rsiThreads, anchor, pc, BLOCKED_UUID_RSI_INLINE_MSG, BLOCKED_UUID_RSI_HEADER_MSG,
										  BLOCKED_UUID_RSI_DETAILED_MSG);
	}

	/**
	 * Delegates with the plain BLOCKED templates, which add no fix link.
	 */
	public static ProblemCountDescription buildBlockedGeneralRSIDescription(Severity severity, List<FThread> rsiThreads,
																			String anchor, ProblemPrinter pc) {

		return buildBlockedRSIDescription(severity, rsiThreads, anchor, pc, BLOCKED_RSI_INLINE_MSG, BLOCKED_RSI_HEADER_MSG,
										  BLOCKED_RSI_DETAILED_MSG);
	}

	/**
	 * Uses the default LAST_EXECUTED inline and header templates; the overload below accepts other
	 * templates.
	 */
	public static ProblemCountDescription buildLastExecutedMethodsDescription(Severity severity, List<FThread> rsiThreads,
																	 String anchor, String methodName, ProblemPrinter pc) {

		return buildLastExecutedMethodsDescription(severity, rsiThreads, anchor, methodName, pc, LAST_EXECUTED_METHODS_INLINE_MSG, LAST_EXECUTED_METHODS_HEADER_MSG);
	}

	/**
	 * Describes a group of threads executing one method. Callers choose the inline and header
	 * templates, while the detailed and API texts always use LAST_EXECUTED_METHODS_MSG.
	 */
	public static ProblemCountDescription buildLastExecutedMethodsDescription(Severity severity, List<FThread> threads,
			String anchor, String methodName, ProblemPrinter pc, String inlineMsg, String headerMsg) {
		
		// The pattern is always ALL_ROADS_TO_ROME, whichever templates are passed in.
		ProblemCountDescription pcDesc = pc.buildProblemCountDescription(severity, Pattern.ALL_ROADS_TO_ROME);		
		
		try{								
			anchor = anchor.replace("pc","pc="+pcDesc.getCounter());

			// Escaped because the name is placed into HTML and replaced before <A>, so an
			// unescaped "<A>" in a method name would also become a link.
			methodName = escapeHtml(methodName);
			// The count is prefixed to a template that starts with a space; for example, 5 threads
			// in m() gives "5 threads were executing m(). ...".
			String inlineText = threads.size()+inlineMsg.replace(METHOD, methodName);
			inlineText = doTokenReplacement(inlineText, anchor, null);

			String headerText = threads.size()+headerMsg.replace(METHOD, methodName);
			headerText = doTokenReplacement(headerText, anchor, null);			
			
			// The detailed and API texts are identical and carry no link.
			String detailedText = threads.size()+LAST_EXECUTED_METHODS_MSG.replace(METHOD, methodName);			
			String apiDescription = threads.size()+LAST_EXECUTED_METHODS_MSG.replace(METHOD, methodName);			

			pcDesc.setDescription(inlineText);
			pcDesc.setHeaderDescription(headerText);
			pcDesc.setApiDescription(apiDescription);
			pcDesc.setDetailedDescription(detailedText);
			
		} catch (Exception e){
			s_logger.error("Failed to build description:"+ExceptionUtil.getDetails(e));
		}
		
		return pcDesc;
	}

	/**
	 * Shared by the three BLOCKED delegates. It fills <M> with the first thread's method and <A>
	 * with the rewritten anchor, and prefixes the thread count to each text.
	 */
	private static ProblemCountDescription buildBlockedRSIDescription(Severity severity, List<FThread> rsiThreads,
							String anchor, ProblemPrinter pc, String inlineMsg, String headerMsg, String detailedMsg) {

		ProblemCountDescription pcDesc = pc.buildProblemCountDescription(severity, Pattern.RSI);		
		
		try{								
			anchor = anchor.replace("pc","pc="+pcDesc.getCounter());

			// The first thread's method names the whole group; an empty list throws here, is
			// caught, and leaves every text unset.
			String methodName = escapeHtml(rsiThreads.get(0).getUICurrentMethodName());
			String inlineText = rsiThreads.size()+inlineMsg.replace(METHOD, methodName);
			inlineText = doTokenReplacement(inlineText, anchor, null);

			String headerText = rsiThreads.size()+headerMsg.replace(METHOD, methodName);
			headerText = doTokenReplacement(headerText, anchor, null);			
			
			String detailedText = rsiThreads.size()+detailedMsg.replace(METHOD, methodName);			
			// The API text always comes from BLOCKED_RSI_API_MSG, so no variant's fix link appears
			// in it.
			String apiDescription = rsiThreads.size()+BLOCKED_RSI_API_MSG.replace(METHOD, methodName);			

			pcDesc.setDescription(inlineText);
			pcDesc.setHeaderDescription(headerText);
			pcDesc.setDetailedDescription(detailedText);
			pcDesc.setApiDescription(apiDescription);
			
		} catch (Exception e){
			s_logger.error("Failed to build description:"+ExceptionUtil.getDetails(e));
		}
		
		return pcDesc;
	}

	/**
	 * Describes threads in IN_NATIVE state that share a stack trace; only the inline and header
	 * texts receive the rewritten anchor.
	 */
	public static ProblemCountDescription buildNativeRSIDescription(Severity severity, List<FThread> rsiThreads, String anchor, ProblemPrinter pc){
		
		ProblemCountDescription pcDesc = pc.buildProblemCountDescription(severity, Pattern.RSI);		
		
		try{					
			anchor = anchor.replace("pc","pc="+pcDesc.getCounter());

			String inlineText = rsiThreads.size()+IN_NATIVE_RSI_INLINE_MSG;
			inlineText = doTokenReplacement(inlineText, anchor, null);

			String headerText = rsiThreads.size()+IN_NATIVE_RSI_HEADER_MSG;
			headerText = doTokenReplacement(headerText, anchor, null);			
			
			// The detailed text has no link; the API text is the fixed constant with no count
			// prefix.
			String detailedText = rsiThreads.size()+IN_NATIVE_RSI_DETAILED_MSG;			
			
			pcDesc.setDescription(inlineText);
			pcDesc.setHeaderDescription(headerText);
			pcDesc.setDetailedDescription(detailedText);
			pcDesc.setApiDescription(IN_NATIVE_RSI_API_MSG);
			
		} catch (Exception e){
			s_logger.error("Failed to build description:"+ExceptionUtil.getDetails(e));
		}
		
		return pcDesc;
	}
	
	/**
	 * Describes threads WAITING on the same method, named from the first thread in the list; an
	 * empty list throws and is caught, leaving the texts unset.
	 */
	public static ProblemCountDescription buildWaitingRSIDescription(Severity severity, List<FThread> rsiThreads, String anchor, ProblemPrinter pc){
		
		ProblemCountDescription pcDesc = pc.buildProblemCountDescription(severity, Pattern.RSI);		
		
		try{			
			anchor = anchor.replace("pc","pc="+pcDesc.getCounter());

			String methodName = escapeHtml(rsiThreads.get(0).getUICurrentMethodName());
			String inlineText = rsiThreads.size()+WAITING_RSI_INLINE_MSG.replace(METHOD, methodName);
			inlineText = doTokenReplacement(inlineText, anchor, null);

			String headerText = rsiThreads.size()+WAITING_RSI_HEADER_MSG.replace(METHOD, methodName);
			headerText = doTokenReplacement(headerText, anchor, null);			
			
			String detailedText = rsiThreads.size()+WAITING_RSI_DETAILED_MSG.replace(METHOD, methodName);			
			String apiDescription = rsiThreads.size()+WAITING_RSI_API_MSG.replace(METHOD, methodName);			

			pcDesc.setDescription(inlineText);
			pcDesc.setHeaderDescription(headerText);
			pcDesc.setDetailedDescription(detailedText);
			pcDesc.setApiDescription(apiDescription);
			
		} catch (Exception e){
			s_logger.error("Failed to build description:"+ExceptionUtil.getDetails(e));
		}
		
		return pcDesc;
	}	
	
	/**
	 * Describes RUNNABLE threads sharing a stack trace, always at WARNING. It sets no API
	 * description, so that text keeps whatever value the printer gave it.
	 */
	public static ProblemCountDescription buildRunnableRSIDescription(List<FThread> rsiThreads, String anchor, ProblemPrinter pc){
		
		ProblemCountDescription pcDesc = pc.buildProblemCountDescription(Severity.WARNING, Pattern.RSI);		
		
		try{		
			anchor = anchor.replace("pc","pc="+pcDesc.getCounter());

			String inlineDescription = rsiThreads.size()+RUNNABLE_RSI_INLINE_MSG;
			inlineDescription = doTokenReplacement(inlineDescription, anchor, null);

			// The header text is the same as the inline text.
			String headerDescription = rsiThreads.size()+RUNNABLE_RSI_INLINE_MSG;
			headerDescription = doTokenReplacement(headerDescription, anchor, null);
			
			String detailedDescription = rsiThreads.size()+RUNNABLE_RSI_DETAILED_MSG;
			
			pcDesc.setDescription(inlineDescription);
			pcDesc.setHeaderDescription(headerDescription);
			pcDesc.setDetailedDescription(detailedDescription);
		} catch (Exception e){
			s_logger.error("Failed to build description:"+ExceptionUtil.getDetails(e));
		}
		
		return pcDesc;
	}	
	
	/**
	 * Describes threads looping on one method. Severity rises with the number of threads; the
	 * escaped name fills <M>, and the raw method builds the header's same-state link.
	 */
	public static ProblemCountDescription buildTreadMillDescription(List<FThread> loopingThreads, String method, String methodName, ProblemPrinter pc, HttpServletRequest request){		
		
		Severity severityLevel = Severity.WARNING;
		// Six or more threads give FATAL, 3 to 5 give DANGER, and fewer give WARNING; for example,
		// 4 threads give DANGER. A null list stays at WARNING here but throws below and leaves the
		// texts unset.
		if (loopingThreads != null){
			if (loopingThreads.size() >= 6){
				severityLevel = Severity.FATAL;
			} else if (loopingThreads.size() >= 3){
				severityLevel = Severity.DANGER;
			} else {
				severityLevel = Severity.WARNING;
			}
		}
					
		ProblemCountDescription pcDesc = pc.buildProblemCountDescription(severityLevel, Pattern.THREAD_MILL);		
		
		try{			
			methodName = escapeHtml(methodName);
			// Plural wording needs more than one thread, so both 1 and 0 use the singular forms.
			String inlineDescription = loopingThreads.size()>1?THREAD_MILL_INLINE_MSG:THREAD_MILL_INLINE_MSG_1_THREAD;
			inlineDescription = inlineDescription.replace(METHOD, methodName);
			inlineDescription = loopingThreads.size()+" "+inlineDescription;
			String detailedDescription = inlineDescription;
			
			String headerDescription = loopingThreads.size()>1?THREAD_MILL_HEADER_MSG:THREAD_MILL_HEADER_MSG_1_THREAD;
			
			headerDescription = headerDescription.replace(METHOD, methodName);			
			// The link comes from BaseFastThreadComparativeReporter.sameStateThreadsHyperlink with
			// "RAD", the raw method and pc.getProblemCounter(), not pcDesc.getCounter().
			headerDescription = headerDescription.replace(ANCHOR, BaseFastThreadComparativeReporter.sameStateThreadsHyperlink("RAD",method,pc.getProblemCounter(),request));
			headerDescription = loopingThreads.size()+" "+headerDescription;
			
			String apiDescription = loopingThreads.size()>1?THREAD_MILL_API_MSG:THREAD_MILL_API_MSG_1_THREAD;			
			apiDescription = apiDescription.replace(METHOD, methodName);
			apiDescription = loopingThreads.size()+" "+apiDescription;
			
			pcDesc.setDescription(inlineDescription);
			pcDesc.setHeaderDescription(headerDescription);
			pcDesc.setDetailedDescription(detailedDescription);
			pcDesc.setApiDescription(apiDescription);
		} catch (Exception e){
			s_logger.error("Failed to build description:"+ExceptionUtil.getDetails(e));
		}
		
		return pcDesc;
	}		

	/**
	 * Describes BLOCKED threads waiting on a socket read. The header links the same-state threads,
	 * and every form except the API form links the tutorial.
	 */
	public static ProblemCountDescription buildAtherosclerosisSocketReadDescription(List<FThread> blockedThreads, String method, ProblemPrinter pc, HttpServletRequest request){		
		
		ProblemCountDescription pcDesc = pc.buildProblemCountDescription(Severity.DANGER, Pattern.ATHEROSCLEROSIS);		
		
		try{			
			String inlineDescription = blockedThreads.size()>1?A_SOCKET_READ_INLINE_MSG:A_SOCKED_READ_INLINE_MSG_1_THREAD;			
			inlineDescription = inlineDescription.replace(METHOD, escapeHtml(method));
			// The count and a space are prefixed; the plural templates are chosen only when there
			// is more than one thread.
			inlineDescription = blockedThreads.size()+" "+inlineDescription;
			// The detailed text is copied before the inline ANCHOR_2 link is filled in, so it is
			// replaced separately below.
			String detailedDescription = inlineDescription;
			inlineDescription = inlineDescription.replace(PCDescriptionFactory.ANCHOR_2,"<a href=\""+SOCKET_READ_TUTORIAL+"\" target=\"_blank\"><u>");
						
			String headerDescription = blockedThreads.size()>1?A_SOCKET_READ_HEADER_MSG:A_SOCKED_READ_HEADER_MSG_1_THREAD;
			// doTokenReplacement fills <A> with the "BAD" same-state hyperlink plus "<u>" and <M>
			// with the escaped method; the link itself is built from the raw method.
			headerDescription = doTokenReplacement(headerDescription, BaseFastThreadComparativeReporter.sameStateThreadsHyperlink("BAD",method,pc.getProblemCounter(),request)+"<u>", escapeHtml(method));
			
			headerDescription = headerDescription.replace(PCDescriptionFactory.ANCHOR_2,"<a href=\""+SOCKET_READ_TUTORIAL+"\" target=\"_blank\"><u>");	
			headerDescription = blockedThreads.size()+" "+headerDescription;
			
			detailedDescription = detailedDescription.replace(PCDescriptionFactory.ANCHOR_2,"<a href=\""+SOCKET_READ_TUTORIAL+"\" target=\"_blank\"><u>");
			
			// The API text is only the count plus the waiting sentence, with no links.
			String apiDescription = blockedThreads.size()>1?WAITING_EXTERNAL_SYSTEM:WAITING_EXTERNAL_SYSTEM_1;			
			apiDescription = blockedThreads.size()+" "+apiDescription;
			
			pcDesc.setDescription(inlineDescription);
			pcDesc.setHeaderDescription(headerDescription);
			pcDesc.setDetailedDescription(detailedDescription);
			pcDesc.setApiDescription(apiDescription);
			
		} catch (Exception e){
			s_logger.error("Failed to build description:"+ExceptionUtil.getDetails(e));
		}
		
		return pcDesc;
	}		
	
	
	/**
	 * Describes threads BLOCKED on one method; uiMethod supplies the displayed, escaped name,
	 * while method builds the header's same-state link.
	 */
	public static ProblemCountDescription buildAtherosclerosisDescription(List<FThread> blockedThreads,
			String method, String uiMethod, ProblemPrinter pc, HttpServletRequest request){		
		
		ProblemCountDescription pcDesc = pc.buildProblemCountDescription(Severity.DANGER, Pattern.ATHEROSCLEROSIS);
		
		try{
			uiMethod = escapeHtml(uiMethod);
			String inlineDescription = blockedThreads.size()>1?ATHEROSCLEROSIS_INLINE_MSG:ATHEROSCLEROSIS_INLINE_MSG_1_THREAD;			
			inlineDescription = inlineDescription.replace(METHOD, uiMethod);
			inlineDescription = blockedThreads.size()+" "+inlineDescription;
			// Detailed and inline are the same text, which points to the trace below.
			String detailedDescription = inlineDescription;			
			
			String headerDescription = blockedThreads.size()>1?ATHEROSCLEROSIS_HEADER_MSG:ATHEROSCLEROSIS_HEADER_MSG_1;
			headerDescription = headerDescription.replace(METHOD, uiMethod);		
			// <A> becomes the "BAD" same-state hyperlink plus "<u>", closed by the template's
			// "</u></a>".
			headerDescription = headerDescription.replace(ANCHOR, BaseFastThreadComparativeReporter.sameStateThreadsHyperlink("BAD",method,pc.getProblemCounter(),request)+"<u>");
			// No space is added here because both header templates begin with a space.
			headerDescription = blockedThreads.size()+headerDescription;
			
			String apiDescription = blockedThreads.size()>1?ATHEROSCLEROSIS_API_MSG:ATHEROSCLEROSIS_API_MSG_1;			
			apiDescription = apiDescription.replace(METHOD, uiMethod);		
			apiDescription = blockedThreads.size()+" "+apiDescription;
			
			pcDesc.setDescription(inlineDescription);
			pcDesc.setHeaderDescription(headerDescription);
			pcDesc.setDetailedDescription(detailedDescription);
			pcDesc.setApiDescription(apiDescription);			
		} catch (Exception e){
			s_logger.error("Failed to build description:"+ExceptionUtil.getDetails(e));
		}
		
		return pcDesc;
	}		
	

	/**
	 * Describes threads with very long stacks. The caller passes the link as a StringBuilder, and
	 * its "pc" is rewritten with the counter before it fills the templates.
	 */
	public static ProblemCountDescription buildLengthStackDescription(int largeStacktraceSize, StringBuilder largeStackAnchorTag, ProblemPrinter pc){
		
		ProblemCountDescription pcDesc = pc.buildProblemCountDescription(Severity.WARNING, Pattern.LENGTHY_THREADS);		

		try{
			String anchor = largeStackAnchorTag.toString();
			anchor = anchor.replace("pc", "pc="+pcDesc.getCounter());
			
			// Plural templates need a count above one; a count of one or zero uses the singular
			// wording, for example "1 thread's stack length is greater 400 lines.".
			String inlineDescription = largeStacktraceSize+(largeStacktraceSize>1?LENGTHY_INLINE_MSG:LENGTHY_INLINE_MSG_SINGULAR);
			inlineDescription = doTokenReplacement(inlineDescription, anchor, null);
			
			String headerDescription = largeStacktraceSize+(largeStacktraceSize>1?LENGTHY_HEADER_MSG:LENGTHY_HEADER_MSG_SINGULAR);
			headerDescription = doTokenReplacement(headerDescription, anchor, null);
			
			// The detailed text has no link, and the API text is the bare message without the
			// examine hint.
			String detailedDescription = largeStacktraceSize+(largeStacktraceSize>1?LENGTHY_DETAILED_MSG:LENGTHY_DETAILED_MSG_SINGULAR);					
			
			String apiDescription = largeStacktraceSize+(largeStacktraceSize>1?LENGTHY_MSG:LENGTHY_MSG_SINGULAR);
			
			pcDesc.setDescription(inlineDescription);
			pcDesc.setHeaderDescription(headerDescription);
			pcDesc.setDetailedDescription(detailedDescription);
			pcDesc.setApiDescription(apiDescription);
		} catch (Exception e){
			s_logger.error("Failed to build description:"+ExceptionUtil.getDetails(e));
		}
		
		return pcDesc;
	}	
}
