/*
 * Converts a Linear element to and from a VastData.Inline.Linear object. Reading first rejects or
 * skips any attribute on Linear itself. It then sends each child tag through the
 * childElementBinders map. TrackingEvents, VideoClicks and MediaFiles are wrapper elements whose
 * inner binders fill lists, while Duration is stored as raw text. Each nested item is handed to
 * the adapter that config returns for its class, so adapters for Tracking, MediaFile and the three
 * click value types must be available. Writing rebuilds the wrappers in a fixed order and maps the
 * mixed click list back to tags by each item's runtime type.
 */
package com.elvivik.visioboxplayer.network.simplexml;

import com.tickaroo.tikxml.TikXmlConfig;
import com.tickaroo.tikxml.XmlReader;
import com.tickaroo.tikxml.XmlWriter;
import com.tickaroo.tikxml.typeadapter.ChildElementBinder;
import com.tickaroo.tikxml.typeadapter.NestedChildElementBinder;
import com.tickaroo.tikxml.typeadapter.TypeAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Linear$$TypeAdapter implements TypeAdapter<VastData.Inline.Linear> {
  /**
   * Keyed by child tag name. It is filled once in the constructor and only read afterwards. A tag
   * missing from the map counts as an unmapped child in fromXml.
   */
  private Map<String, ChildElementBinder<VastData.Inline.Linear>> childElementBinders = new HashMap<>();

  public Linear$$TypeAdapter() {
    // Inside each nested binder's initializer, childElementBinders is assigned a fresh map that
    // holds only the tags allowed under that wrapper, so here only Tracking children are
    // recognised under TrackingEvents.
    childElementBinders.put("TrackingEvents", new NestedChildElementBinder<VastData.Inline.Linear>(false) {
      {
        childElementBinders = new HashMap<>();
        childElementBinders.put("Tracking", new ChildElementBinder<VastData.Inline.Linear>() {
          @Override
          public void fromXml(XmlReader reader, TikXmlConfig config, VastData.Inline.Linear value) throws IOException {
            // The list is created on the first Tracking child, so a Linear with no Tracking
            // entries keeps trackingEvents null rather than an empty list.
            if (value.trackingEvents == null) {
              value.trackingEvents = new ArrayList<>();
            }
            // The whole Tracking element is read by the Tracking adapter, and results are appended
            // in document order.
            value.trackingEvents.add(config.getTypeAdapter(VastData.Inline.Linear.Tracking.class).fromXml(reader, config));
          }
        });
      }
    });
    childElementBinders.put("VideoClicks", new NestedChildElementBinder<VastData.Inline.Linear>(false) {
      {
        childElementBinders = new HashMap<>();
        childElementBinders.put("ClickTracking", new ChildElementBinder<VastData.Inline.Linear>() {
          @Override
          public void fromXml(XmlReader reader, TikXmlConfig config, VastData.Inline.Linear value) throws IOException {
            // ClickTracking, ClickThrough and CustomClick all append to the one videoClicks list,
            // so their relative order survives. For example, a ClickThrough followed by two
            // ClickTracking elements gives a three-item list in that order.
            if (value.videoClicks == null) {
              value.videoClicks = new ArrayList<>();
            }
            // The adapter is chosen by tag, so the tag decides the item's concrete subtype; toXml
            // relies on that subtype to pick the tag when writing.
            VastData.StringWorkaround obj = config.getTypeAdapter(VastData.Inline.Linear.TrackingValue.class).fromXml(reader, config);
            value.videoClicks.add(obj);
          }
        });
        childElementBinders.put("ClickThrough", new ChildElementBinder<VastData.Inline.Linear>() {
          @Override
          public void fromXml(XmlReader reader, TikXmlConfig config, VastData.Inline.Linear value) throws IOException {
            if (value.videoClicks == null) {
              value.videoClicks = new ArrayList<>();
            }
            VastData.StringWorkaround obj = config.getTypeAdapter(VastData.Inline.Linear.ThroughValue.class).fromXml(reader, config);
            value.videoClicks.add(obj);
          }
        });
        childElementBinders.put("CustomClick", new ChildElementBinder<VastData.Inline.Linear>() {
          @Override
          public void fromXml(XmlReader reader, TikXmlConfig config, VastData.Inline.Linear value) throws IOException {
            if (value.videoClicks == null) {
              value.videoClicks = new ArrayList<>();
            }
            VastData.StringWorkaround obj = config.getTypeAdapter(VastData.Inline.Linear.CustomValue.class).fromXml(reader, config);
            value.videoClicks.add(obj);
          }
        });
      }
    });
    childElementBinders.put("Duration", new ChildElementBinder<VastData.Inline.Linear>() {
      @Override
      public void fromXml(XmlReader reader, TikXmlConfig config, VastData.Inline.Linear value)
          throws IOException {
        // Duration maps no attributes. Each one is skipped, or raises an IOException in strict
        // mode unless its name starts with xmlns.
        while (reader.hasAttribute()) {
          String name = reader.nextAttributeName();
          if (config.exceptionOnUnreadXml() && !name.startsWith("xmlns")) {
            throw new IOException("Unread attribute '" + name + "' at path " + reader.getPath());
          }
          reader.skipAttributeValue();
        }
        // The text is kept as an unparsed string, so any duration format passes through unchanged.
        value.duration = reader.nextTextContent();
      }
    });
    childElementBinders.put("MediaFiles", new NestedChildElementBinder<VastData.Inline.Linear>(false) {
      {
        childElementBinders = new HashMap<>();
        childElementBinders.put("MediaFile", new ChildElementBinder<VastData.Inline.Linear>() {
          @Override
          public void fromXml(XmlReader reader, TikXmlConfig config, VastData.Inline.Linear value) throws IOException {
            // Same lazily created list as for tracking events, filled in document order by the
            // MediaFile adapter.
            if (value.mediaFiles == null) {
              value.mediaFiles = new ArrayList<>();
            }
            value.mediaFiles.add(config.getTypeAdapter(VastData.Inline.Linear.MediaFile.class).fromXml(reader, config));
          }
        });
      }
    });
  }

  @Override
  public VastData.Inline.Linear fromXml(XmlReader reader, TikXmlConfig config)
      throws IOException {
    // A new Linear is built on every call, and the adapter itself keeps no per-read state.
    VastData.Inline.Linear value = new VastData.Inline.Linear();
    while (reader.hasAttribute()) {
      String name = reader.nextAttributeName();
      if (config.exceptionOnUnreadXml() && !name.startsWith("xmlns")) {
        throw new IOException("Could not map the xml attribute with the name '" + name + "' at path " + reader.getPath() + " to java class. Have you annotated such a field in your java class to map this xml attribute? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().");
      }
      reader.skipAttributeValue();
    }
    // Children are consumed until neither an element nor text is next, which marks the end of
    // Linear's content; closing Linear itself is left to the caller, just as this loop closes each
    // child.
    while (true) {
      if (reader.hasElement()) {
        reader.beginElement();
        String elementName = reader.nextElementName();
        ChildElementBinder<VastData.Inline.Linear> binder = childElementBinders.get(elementName);
        if (binder != null) {
          // The binder reads only the child's content; endElement follows here, so binders must
          // not close the element themselves.
          binder.fromXml(reader, config, value);

          reader.endElement();
        } else {
          if (config.exceptionOnUnreadXml()) {
            throw new IOException("Could not map the xml element with the tag name <"+ elementName+ "> at path '" + reader.getPath() + "' to java class. Have you annotated such a field in your java class to map this xml attribute? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().");
          } else {
            // In lenient mode an unknown child is dropped together with its whole subtree.
            reader.skipRemainingElement();
          }
        }
      } else if (reader.hasTextContent()) {
        // Linear has no text field, so stray text throws in strict mode and is discarded
        // otherwise.
        if (config.exceptionOnUnreadXml()) {
          throw new IOException("Could not map the xml element's text content at path '" + reader.getPath() + " to java class. Have you annotated such a field in your java class to map the xml element's text content? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().");
        } else {
          reader.skipTextContent();
        }
      } else {
        break;
      }
    }
    return value;
  }

  @Override
  public void toXml(XmlWriter writer, TikXmlConfig config,
      VastData.Inline.Linear value, String tag) throws IOException {
    if (value != null) {
      // A null value writes nothing at all; with no tag the element is named linear.
      writer.beginElement(tag == null ? "linear" : tag);
      // The three wrapper elements are always written, even when their list is null, which
      // produces an empty wrapper. Duration is written only when set and always comes last, after
      // MediaFiles, whatever its position was in the parsed input.
      writer.beginElement("TrackingEvents");
      List<VastData.Inline.Linear.Tracking> childList0 = value.trackingEvents;
      if (childList0 != null) {
        int childList0Size = childList0.size();
        for (int i = 0; i < childList0Size; i++) {
          VastData.Inline.Linear.Tracking child = childList0.get(i);
          config.getTypeAdapter(VastData.Inline.Linear.Tracking.class).toXml(writer, config, child, "Tracking");
        }
      }
      writer.endElement();
      writer.beginElement("VideoClicks");
      if (value.videoClicks != null) {
        List<VastData.StringWorkaround> childList1 = value.videoClicks;
        int childList1Size = childList1.size();
        for (int i = 0; i < childList1Size; i++) {
          Object child = childList1.get(i);
          // The tag is recovered from the runtime class, mirroring the read side. An item of any
          // other StringWorkaround type stops writing with an IOException, possibly after part of
          // the output has already been written.
          if (child instanceof VastData.Inline.Linear.TrackingValue) {
            config.getTypeAdapter(VastData.Inline.Linear.TrackingValue.class).toXml(writer, config, (VastData.Inline.Linear.TrackingValue) child, "ClickTracking");
          } else if (child instanceof VastData.Inline.Linear.CustomValue) {
            config.getTypeAdapter(VastData.Inline.Linear.CustomValue.class).toXml(writer, config, (VastData.Inline.Linear.CustomValue) child, "CustomClick");
          } else if (child instanceof VastData.Inline.Linear.ThroughValue) {
            config.getTypeAdapter(VastData.Inline.Linear.ThroughValue.class).toXml(writer, config, (VastData.Inline.Linear.ThroughValue) child, "ClickThrough");
          } else {
            throw new IOException("Don\'t know how to write the element of type " + child + " as XML. Most likely you have forgotten to register for this type with @ElementNameMatcher when resolving polymorphism.");
          }
        }
      }
      writer.endElement();
      writer.beginElement("MediaFiles");
      List<VastData.Inline.Linear.MediaFile> childList2 = value.mediaFiles;
      if (childList2 != null) {
        int childList2Size = childList2.size();
        for (int i = 0; i < childList2Size; i++) {
          VastData.Inline.Linear.MediaFile child = childList2.get(i);
          config.getTypeAdapter(VastData.Inline.Linear.MediaFile.class).toXml(writer, config, child, "MediaFile");
        }
      }
      writer.endElement();
      {
        if (value.duration != null) {
          writer.beginElement("Duration");

          if (value.duration != null) {
            writer.textContent(value.duration);
          }
          writer.endElement();
        }
      }
      writer.endElement();
    }
  }
}
