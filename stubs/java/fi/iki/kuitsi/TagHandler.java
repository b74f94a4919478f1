// Stand-in for the fi.iki.kuitsi TagHandler helper, written from the app's caller
// (AppActivity.parseHtml passes it to Html.fromHtml): renders HTML lists, ul items with bullets and
// ol items with numbers, each item indented one step more than the list around it.
// Html.fromHtml renders ul/li itself (without numbers or nesting) and hands on only the tags it
// does not know, the first of them being the "html" root its parser adds. At that first call this
// handler puts ListHandler in front of Html's own content handler, so that ul, ol and li reach
// ListHandler and everything else still goes to Html.
package fi.iki.kuitsi;

import android.content.res.Resources;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import java.util.ArrayList;

public class TagHandler implements Html.TagHandler
{
    private static final int INDENT =
        Math.round(20 * Resources.getSystem().getDisplayMetrics().density);

    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader)
    {
        if (!(xmlReader.getContentHandler() instanceof ListHandler))
            xmlReader.setContentHandler(new ListHandler(xmlReader.getContentHandler(), output));
    }

    private static class ListHandler implements ContentHandler
    {
        private final ContentHandler html;
        private final Editable output;
        /** Per open list: the last number given, or -1 for a ul. */
        private final ArrayList<Integer> lists = new ArrayList<Integer>();
        private final ArrayList<Integer> itemStarts = new ArrayList<Integer>();

        ListHandler(ContentHandler html, Editable output)
        {
            this.html = html;
            this.output = output;
        }

        private static boolean isList(String tag)
        {
            return tag.equalsIgnoreCase("ul") || tag.equalsIgnoreCase("ol");
        }

        private void startLine()
        {
            int length = output.length();
            if (length > 0 && output.charAt(length - 1) != '\n')
                output.append('\n');
        }

        public void startElement(String uri, String localName, String qName, Attributes atts)
            throws SAXException
        {
            if (isList(localName))
            {
                startLine();
                lists.add(localName.equalsIgnoreCase("ol") ? 0 : -1);
            }
            else if (localName.equalsIgnoreCase("li"))
            {
                startLine();
                itemStarts.add(output.length());
                int last = lists.size() - 1;
                if (last >= 0 && lists.get(last) >= 0)
                {
                    lists.set(last, lists.get(last) + 1);
                    output.append(lists.get(last) + ". ");
                }
                else
                    output.append("\u2022 ");
            }
            else
                html.startElement(uri, localName, qName, atts);
        }

        public void endElement(String uri, String localName, String qName) throws SAXException
        {
            if (isList(localName))
            {
                if (!lists.isEmpty())
                    lists.remove(lists.size() - 1);
                startLine();
            }
            else if (localName.equalsIgnoreCase("li"))
            {
                startLine();
                if (!itemStarts.isEmpty())
                {
                    // Spans of nested items lie inside their parents' spans, so margins add up.
                    int start = itemStarts.remove(itemStarts.size() - 1);
                    output.setSpan(new LeadingMarginSpan.Standard(INDENT), start, output.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            else
                html.endElement(uri, localName, qName);
        }

        public void characters(char[] ch, int start, int length) throws SAXException
        {
            html.characters(ch, start, length);
        }

        public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException
        {
            html.ignorableWhitespace(ch, start, length);
        }

        public void setDocumentLocator(Locator locator)
        {
            html.setDocumentLocator(locator);
        }

        public void startDocument() throws SAXException
        {
            html.startDocument();
        }

        public void endDocument() throws SAXException
        {
            html.endDocument();
        }

        public void startPrefixMapping(String prefix, String uri) throws SAXException
        {
            html.startPrefixMapping(prefix, uri);
        }

        public void endPrefixMapping(String prefix) throws SAXException
        {
            html.endPrefixMapping(prefix);
        }

        public void processingInstruction(String target, String data) throws SAXException
        {
            html.processingInstruction(target, data);
        }

        public void skippedEntity(String name) throws SAXException
        {
            html.skippedEntity(name);
        }
    }
}
