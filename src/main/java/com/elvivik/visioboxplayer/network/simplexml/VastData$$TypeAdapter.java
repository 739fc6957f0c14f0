/*
 * Parses the root element into a VastData whose only mapped content is the InLine inside Ad. The
 * constructor fills a two-level binder map: Ad is a nested binder, and its InLine child goes to
 * the Inline type adapter found through TikXmlConfig. fromXml sends each known root child to its
 * binder and skips unknown attributes, elements and text, or throws on them when
 * exceptionOnUnreadXml is set. toXml writes the same root, Ad and InLine nesting back, with VAST
 * as the default root name.
 */
package com.elvivik.visioboxplayer.network.simplexml;

import com.tickaroo.tikxml.TikXmlConfig;
import com.tickaroo.tikxml.XmlReader;
import com.tickaroo.tikxml.XmlWriter;
import com.tickaroo.tikxml.typeadapter.ChildElementBinder;
import com.tickaroo.tikxml.typeadapter.NestedChildElementBinder;
import com.tickaroo.tikxml.typeadapter.TypeAdapter;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * TikXml adapter for the root VAST element: walks through Ad to its InLine. The root's own name is
 * read by TikXml before this adapter runs, so any root tag is accepted.
 */
public class VastData$$TypeAdapter implements TypeAdapter<VastData> {

  /**
   * Keyed by the exact name of a root-level child; only Ad is registered.
   */
  private Map<String, ChildElementBinder<VastData>> childElementBinders = new HashMap<String, ChildElementBinder<VastData>>();

  public VastData$$TypeAdapter() {
    // Ad has no object of its own; its children bind straight onto the VastData.
    childElementBinders.put("Ad", new NestedChildElementBinder<VastData>(false) {
      {
        this.childElementBinders = new HashMap<String, ChildElementBinder<VastData>>();

        // If several Ad or InLine elements appear, the last one wins.
        this.childElementBinders.put("InLine", new ChildElementBinder<VastData>() {

          public void fromXml(XmlReader reader, TikXmlConfig config, VastData value) throws IOException {
            // The Inline adapter is looked up in config on each parse.
            value.inline = (VastData.Inline) config.getTypeAdapter(VastData.Inline.class).fromXml(reader, config);
          }
        });
      }
    });
  }

  @Override
  public VastData fromXml(XmlReader reader, TikXmlConfig config) throws IOException {
    VastData value = new VastData();

    // The root's attributes (version, xmlns) are not mapped.
    while (reader.hasAttribute()) {
      String attributeName = reader.nextAttributeName();
      if (config.exceptionOnUnreadXml()) {
        // xmlns declarations pass even in strict mode.
        if (!attributeName.startsWith("xmlns")) {
          throw new IOException("Could not map the xml attribute with the name '" + attributeName + "' at path " + reader.getPath() + " to java class. Have you annotated such a field in your java class to map this xml attribute? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().");
        }
      }
      reader.skipAttributeValue();
    }

    while (true) {
      if (reader.hasElement()) {
        reader.beginElement();
        String elementName = reader.nextElementName();

        // The HashMap lookup is case-sensitive, so an element named ad falls through to the skip
        // or throw branches.
        ChildElementBinder<VastData> childElementBinder = childElementBinders.get(elementName);

        if (childElementBinder != null) {
          childElementBinder.fromXml(reader, config, value);
          // The binder reads the element's content; ending the element here moves the reader on to
          // the next sibling.
          reader.endElement();
        } else if(config.exceptionOnUnreadXml()) {
          throw new IOException("Could not map the xml element with the tag name <" + elementName + "> at path '" + reader.getPath() + "' to java class. Have you annotated such a field in your java class to map this xml attribute? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().");
        } else {
          reader.skipRemainingElement();
        }

      } else {
        // Text placed directly inside the root is not mapped either.
        if(reader.hasTextContent()) {
          if(config.exceptionOnUnreadXml()) {
            throw new IOException("Could not map the xml element's text content at path '" + reader.getPath() + " to java class. Have you annotated such a field in your java class to map the xml element's text content? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().");
          } else {
            reader.skipTextContent();
          }
        } else {
          break;
        }
      }
    }
    // If no Ad holds an InLine, inline is never assigned here.
    return value;
  }

  @Override
  public void toXml(XmlWriter writer, TikXmlConfig config, VastData value, String elementName) throws IOException {
    if (value != null) {
      writer.beginElement(elementName == null ? "VAST" : elementName);
      // Ad is written even when inline is null, which gives an empty Ad element.
      writer.beginElement("Ad");
      if (value.inline != null) {
        TypeAdapter<VastData.Inline> adapter = config.getTypeAdapter(VastData.Inline.class);
        adapter.toXml(writer, config, value.inline, "InLine");
      }
      writer.endElement();
      writer.endElement();
    }
  }
}
