/*
 * Stores a report's tags in its notes file and answers with the tags as HTML list items. A request
 * first passes an input check and a CSRF check. The notes path is then built from the org and the
 * RCA storage directory, and formatTags turns semicolons into commas. Next, writeTagsToNotes
 * replaces the tags line or, for an uploads call, writeUploadsTagsToNotes merges the new tags into
 * it. After a replace the notes are read back and buildHTMLTags renders them. The file holds
 * key=value lines, and the tags line is found by the substring "tags".
 */
package com.renvalor.ycrash.ui;

import com.renvalor.util.CloudUtil;
import com.renvalor.util.ExceptionUtil;
import com.renvalor.util.SecurityUtil;
import com.renvalor.util.StringUtil;
import com.renvalor.ycrash.entity.Workflow;
import com.renvalor.ycrash.entity.YCrashDataType;
import com.renvalor.ycrash.entity.notes.Notes;
import com.renvalor.ycrash.storage.StoreMan;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TagServlet extends HttpServlet {
    private static final Logger s_logger = LogManager.getLogger(TagServlet.class);
    private static final String TAGS = "tags";
    /**
     * Seeded ahead of the tags line when a notes file is created. It is one string with embedded
     * newlines, so the new file's only element spans three counter lines plus the tags line.
     */
    public static final String DEFAULT_ERRORS ="gcError=0 \ntdError=0 \nheapError=0 \n";
    public static final String NO_TAGS ="<h3>none</h3> <a href=\"#add-tags\" " +
            "class=\"btn btn-green m-l-10\" rel=\"modal:open\">Add</a>";
    /**
     * Name of the request parameter whose presence, as judged by StringUtil.isValid, switches
     * doProcess to merging tags and sending no response body.
     */
    public static final String UPLOADS_CALL = "isUploadsCall";

    /**
     * GET and POST share doProcess, so tags may arrive as query or form parameters.
     */
    @Override
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        doProcess(request, response);
    }

    @Override
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        doProcess(request, response);
    }

    /**
     * Any exception, including a failed read or write, is logged and answered with status 500 and
     * "Failed to store tags".
     */
    public static void doProcess(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        try {
            String tags = request.getParameter(TAGS);
            StoreMan storeMan = new StoreMan(CloudUtil.getOrg(request));
            // Both checks run before anything is written. isSecureParams writes its own message to
            // the response, while a failed CSRF check returns with an empty body.
            if (!isSecureParams(tags, response) || !isCSRFTokenValid(request)) {
                return;
            }
            String storagePath = storeMan.computeStorageDir(request, Workflow.RCA).toString();
            String notesFilePath = storeMan.buildFilePath(storagePath , YCrashDataType.NOTES.fileName());
            // Without the uploads flag the tags line is replaced and the stored tags come back as
            // report-page HTML. With the flag, new tags are merged into the existing ones and
            // nothing is written to the response.
            if(!StringUtil.isValid(request.getParameter(UPLOADS_CALL))) {
                boolean isTagsStored = writeTagsToNotes(storeMan, tags, notesFilePath);
                response.setContentType("application/text");
                if (isTagsStored) {
                    // The notes are read back from the directory rather than echoing the input, so
                    // the HTML shows what readNotes now finds there.
                    Notes notes = storeMan.readNotes(storagePath);
                    response.getWriter().write(buildHTMLTags(notes.getTags(), true));
                } else {
                    response.getWriter().write("Failed to store tags");
                }
            } else {
                writeUploadsTagsToNotes(storeMan, tags, notesFilePath);
            }
        } catch (Exception e) {
            s_logger.error("Failed to add the tags to MetaData.txt: " + ExceptionUtil.getDetails(e));
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            response.getWriter().write("Failed to store tags");
        }
    }

    /**
     * Replaces the stored tags with the formatted input and returns true once written. An empty
     * input gives the line "tags=", which clears them.
     */
    public static boolean writeTagsToNotes(StoreMan storeMan, String tags,String notesFilePath){
        tags = formatTags(tags);
        if(storeMan.doesFileExist(notesFilePath)) {
            List<String> notesFileContent = storeMan.read(notesFilePath);
            ListIterator<String> iterator = notesFileContent.listIterator();
            // The iterator is only walked in the else branch, so appending here after it was
            // created does not disturb it.
            if(!isNotesContainTags(notesFileContent)) {
                notesFileContent.add("tags=" + tags);
            }else{
                // remove drops the line just returned and add inserts the new one at the cursor,
                // so the replacement keeps the same position and next continues with the following
                // line. Each line containing "tags" anywhere is rewritten, not only one starting
                // with that key.
                while (iterator.hasNext()) {
                    if(iterator.next().contains("tags")) {
                        iterator.remove();
                        iterator.add("tags="+tags);
                    }
                }
            }
            storeMan.create(notesFilePath, notesFileContent);
        }
        else{
            // A missing file is created with the default error counters followed by the tags line.
            storeMan.create(notesFilePath, Arrays.asList(new String[]{DEFAULT_ERRORS+"tags="+tags}));
        }
        return true;
    }

    /**
     * Merges the formatted input into the stored tags instead of replacing them, and returns true
     * once written. Example: stored "beta,Alpha" plus input "alpha;gamma" becomes
     * "tags=Alpha,beta,gamma".
     */
    public static boolean writeUploadsTagsToNotes(StoreMan storeMan, String tags, String notesFilePath) {

        tags = formatTags(tags);

        if(storeMan.doesFileExist(notesFilePath)) {
            List<String> notesFileContent = storeMan.read(notesFilePath);
            ListIterator<String> iterator = notesFileContent.listIterator();
            if(!isNotesContainTags(notesFileContent)) {
                notesFileContent.add("tags=" + tags);
            }else{

                while (iterator.hasNext()) {
                    String content = iterator.next();
                    if(content.contains("tags")) {
                        // A line "tags=" with no value has nothing after the '='
                        String[] contentParts = content.split("=");
                        String existingTags = contentParts.length > 1 ? contentParts[1] : "";
                        String updatedContent = updateTagsIfNotPresentInExistingTags(existingTags, tags);
                        iterator.remove();
                        iterator.add("tags=" + updatedContent);
                    }
                }
            }
            storeMan.create(notesFilePath, notesFileContent);
        }
        else{
            storeMan.create(notesFilePath, Arrays.asList(new String[]{DEFAULT_ERRORS+"tags=" + tags}));
        }
        return true;
    }

    /**
     * The case-insensitive TreeSet sorts the union ignoring case, and a tag already present in
     * another case keeps its existing spelling. The blank filter trims only for its test, so
     * surrounding spaces stay on the stored tag and " a" and "a" are both kept.
     */
    private static String updateTagsIfNotPresentInExistingTags(String existingTags, String newTags) {
        Set<String> existingTagsSet = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        // Blank entries in the existing and new tags, such as the middle of "a,,b", are dropped.
        existingTagsSet.addAll(Arrays.stream(existingTags.split(",")).filter(tag -> !tag.trim().isEmpty())
                .collect(Collectors.toList()));
        List<String> newTagsList = Arrays.stream(newTags.split(",")).filter(tag -> !tag.trim().isEmpty())
                .collect(Collectors.toList());
        existingTagsSet.addAll(newTagsList);
        return String.join(",", existingTagsSet);
    }

    /**
     * Case-sensitive substring test on each line: "Tags=" would not count, while any line with
     * "tags" in its key or value does.
     */
    public static boolean isNotesContainTags(List<String> notesFileContent){
        for(String notes : notesFileContent){
            if(notes.contains("tags")){
                return true;
            }
        }
        return false;
    }

    /**
     * Normalises separators to commas, and an invalid input becomes the empty string. Examples:
     * "a;b" gives "a,b", while "a,b" and "a" are returned unchanged.
     */
    public static String formatTags(String tags){
        if(StringUtil.isValid(tags)) {
            String[] allTags = null;
            StringBuilder tagsBuilder = new StringBuilder();
            // With mixed separators, each semicolon piece is split again on commas and every part
            // gets a trailing comma, which the substring trims. split drops trailing empty pieces,
            // so "a,b;" gives "a,b", but an inner ";;" keeps an empty entry: "a;;b,c" gives
            // "a,,b,c".
            if (tags.contains(";") && tags.contains(",")) {
                allTags = tags.split(";");
                for (String tag : allTags) {
                    if (tag.contains(",")) {
                        for (String subTag : tag.split(",")) {
                            tagsBuilder.append(subTag + ",");
                        }
                    } else {
                        tagsBuilder.append(tag + ",");
                    }
                }
                return tagsBuilder.toString().substring(0, tagsBuilder.length() - 1);
            }else if(tags.contains(";")){
                allTags = tags.split(";");
            }
            // Reached only when the input does not hold both separators. A comma-only input is
            // already in the stored form.
            if (tags.contains(",")) {
                return tags;
            } else {
                // allTags is set only for a semicolon-only input, whose pieces are joined with
                // commas.
                if (allTags != null) {
                    for (String tag : allTags) {
                        tagsBuilder.append(tag + ",");
                    }
                    return tagsBuilder.toString().substring(0, tagsBuilder.length() - 1);
                }
                return tags;
            }
        }else{
            return "";
        }
    }

    /**
     * Renders at most the first two tags as items and folds any others into an "N more" tooltip.
     * Off the report page an empty input gives the empty string; on it an edit link is always
     * appended. Any exception yields the empty string.
     */
    public static String buildHTMLTags(String tags,boolean isReportPage) {
        try{
            if(!isReportPage && !StringUtil.isValid(tags)){
                return "";
            }
            StringBuilder builder = new StringBuilder();
            int counter = 0;
            if (StringUtil.isValid(tags)) {
                String[] allTag = tags.split(",");
                List<String> allTags = new ArrayList<>(Arrays.asList(allTag));
                // Blanks anywhere would count in "N more" and show as empty tooltip items.
                allTags.removeIf(tag -> !StringUtil.isValid(tag));
                Iterator<String> tagsIterator = allTags.iterator();
                while(tagsIterator.hasNext()){
                    String tag = tagsIterator.next();
                    if(!StringUtil.isValid(tag)){
                        tagsIterator.remove();
                        continue;
                    }
                    // Each tag is escaped by SecurityUtil.forHtmlContent before it is used in both
                    // the visible text and its tooltip.
                    tag = SecurityUtil.forHtmlContent(tag);
                    builder.append("<li class=\"tag\">")
                            .append("<p class=\"tag-text has-overflow-tooltip\">"+tag+"</p>")
                            .append("<p class=\"tooltip\" data-p=\"bottom\" data-o-s=\"0\" data-o-d=\"7\">"+tag+"</p>")
                            .append("</li> \n");
                    // counter is 0 on the first tag, so the summary is considered only after the
                    // second has been written. With exactly two tags nothing is left to fold.
                    // Example: "a,b,c,d" shows a and b, then "2 more" listing c and d from index
                    // 2.
                    if (counter > 0) {
                        if (allTags.size() - 2 == 0) {
                            counter++;
                            continue;
                        }
                        builder.append("<li class=\"tag has-tooltip\">")
                                .append("<p class=\"tag-text tooltip-trigger\">" + (allTags.size() - 2) + " more</p>")
                                .append("<div class=\"tooltip tooltip-type2\" data-p=\"bottom\" data-o-s=\"0\" data-o-d=\"7\">")
                                .append("<ul class=\"tooltip-content\">");
                        for (int count = counter + 1; count < allTags.size(); count++) {
                            builder.append("<li>")
                                    .append("<p class=\"tag-text\">" + SecurityUtil.forHtmlContent(allTags.get(count)) + "</p>")
                                    .append("</li>");
                        }
                        builder.append("</ul>")
                                .append("</div>")
                                .append("</li>");
                        // The remaining tags are already in the tooltip, so the loop stops here.
                        break;
                    }
                    counter++;
                }
                if (isReportPage) {
                    builder.append("<li class=\"li-edit\">")
                            .append("<a id=\"editTags\" class=\"btn-edit-tags\" href=\"#modal-tags\" rel=\"modal:open\" data-report-id='"+encodeAttribute(tags)+"'></a>")
                            .append("</li>");
                }
            }else{
                // With no tags the report page still gets the edit link, marked no-tags and with
                // an empty data-report-id.
                if (isReportPage) {
                    builder.append("<li class=\"li-edit no-tags\">")
                            .append("<a id=\"editTags\" class=\"btn-edit-tags\" href=\"#modal-tags\" rel=\"modal:open\" data-report-id=''></a>")
                            .append("</li>");
                }
            }
            return builder.toString();
        }catch (Exception e){
            return "";
        }
    }

    /**
     * Escapes the five HTML-significant characters for a quoted attribute value. Example: "a'b"
     * becomes "a&#39;b".
     */
    private static String encodeAttribute(String value) {
        StringBuilder encoded = new StringBuilder(value.length());
        for (char c : value.toCharArray()) {
            switch (c) {
                case '&': encoded.append("&amp;"); break;
                case '<': encoded.append("&lt;"); break;
                case '>': encoded.append("&gt;"); break;
                case '"': encoded.append("&#34;"); break;
                case '\'': encoded.append("&#39;"); break;
                default: encoded.append(c);
            }
        }
        return encoded.toString();
    }

    /**
     * Empty or invalid tags pass. Only a non-empty value that SecurityUtil.isSecureInput rejects
     * fails, and its message is then written to the response without changing the status.
     */
    private static boolean isSecureParams(String tags, HttpServletResponse response) throws IOException {
        StringBuilder builder = new StringBuilder();
        if(StringUtil.isValid(tags) && !SecurityUtil.isSecureInput(tags)){
            builder.append("Tag(s) are not valid");
        }
        if(builder.length() > 0){
            response.getWriter().write("<i class=\"fa fa-times\" aria-hidden=\"true\"></i> " + builder.toString());
            return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }

    /**
     * Requests that SecurityUtil.isCSRFRequest does not flag pass without a token. Flagged ones
     * pass only when the "yc-csrf-token" request attribute equals the parameter of the same name.
     */
    private static boolean isCSRFTokenValid(HttpServletRequest request){
        if(!SecurityUtil.isCSRFRequest(request, request.getParameter("yc-csrf-token"))){
            return true;
        }else if(request.getAttribute("yc-csrf-token").equals(request.getParameter("yc-csrf-token"))){
            return true;
        }
        return false;
    }
}
