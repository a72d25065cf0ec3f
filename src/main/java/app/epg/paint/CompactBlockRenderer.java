package app.epg.paint;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.NinePatchDrawable;
import android.text.TextUtils;

import com.draratro.tvsideview.R;
import com.draratro.util.ScreenUtil;

import app.epg2.EpgEngine;
import text.measure.TextMeasurer;

/**
 * Этот класс отрисовывает компактные ячейки.
 */
public class CompactBlockRenderer extends EpgDrawer {
    /**
     * initDimensions does not read phoneScreen, so it can run before the flag is set. Anything
     * added there that depends on the flag must move below the assignment.
     */
    public CompactBlockRenderer(Context context, EpgEngine engine) {
        super(context, engine);
        selectedItem = null;
        titleFitter = new TextMeasurer.MeasurerFactory().create();

        // Загружаем размеры, дрэйблы и краски
        initDimensions(context);

        // Определяем, телефонный ли экран
        phoneScreen = ScreenUtil.isPhoneScreen(context);
    }

    /**
     * drawBlock must run first, because it fills blockRect, which the offset, thumbnail and text
     * positions are built on.
     */
    @Override
    public void drawCell(Canvas c, Channel2 cell, FloatRect viewport, float scaleX, float scaleY) {
        // Отрисовываем сам блок
        drawBlock(c, cell, viewport.getLeft(), scaleX);

        // Считаем смещение
        float offset = computeContentOffset(cell);

        // Рисуем сами данные
        float d = drawThumbnail(c, cell, offset);
        // The thumbnail width is passed on, so the channel number starts right after the image.
        drawChannelNumber(
                c,
                cell,
                offset,
                d
        );
        // The fitted title is cached on the cell, sized by cell.width × scaleX - titleMargin at
        // the first draw. Later zoom changes keep that text until fittedTitle is reset to null. It
        // is centred on blockWidth, not on the drawn block width.
        drawTitle(c, cell, scaleX);
    }

    @Override
    public void drawOverlay(Canvas c, RectF boundRect) {
        // Подставляем нужные границы
        if (phoneScreen) {
            // On phones the icon covers the middle third of contentWidth, counted back from the
            // right. For example, contentWidth 90 gives right-60 to right-30.
            iconDrawable.setBounds(
                    (int) (boundRect.right - (2f * contentWidth / 3f)),
                    (int) (boundRect.bottom - headerHeight - footerMargin),
                    (int) (boundRect.right - (contentWidth * 1f / 3f)),
                    (int) (boundRect.bottom)
            );
        } else {
            // Elsewhere it spans from 4/7 to 3/7 of contentWidth before the right edge, one
            // seventh wide.
            iconDrawable.setBounds(
                    (int) (boundRect.right - (4f * contentWidth / 7f)),
                    (int) (boundRect.bottom - headerHeight - footerMargin),
                    (int) (boundRect.right - (contentWidth * 3f / 7f)),
                    (int) (boundRect.bottom)
            );
        }

        // Затем рисуем
        iconDrawable.draw(c);
    }

    @Override
    public void drawBackground(Canvas c, FloatRect viewport) {
        // Здесь ничего не рисуем
    }

    @Override
    synchronized public void bindCell(Channel2 item) {
        // drawSelection compares by reference, so the same instance must be bound and drawn.
        this.selectedItem = item;
    }

    // КОНФИГУРАЦИИ

    private void initDimensions(Context context) {
        // Получаем ширину блока и его длину
        blockWidth = context.getResources().getDimension(R.dimen.compact_block_renderer_dimen8);
        contentWidth = context.getResources().getDimension(R.dimen.compact_block_renderer_dimen5);
        headerHeight = context.getResources().getDimension(R.dimen.compact_block_renderer_dimen4);
        // footerMargin lets the icon backing reach below the cell bottom.
        footerMargin = context.getResources().getDimension(R.dimen.compact_block_renderer_dimen3);

        // Считываем сдвиги для текстов и картинок
        offsetX = offsetY = context.getResources().getDimension(R.dimen.compact_block_renderer_dimen2);
        // offsetX keeps the first dimension and offsetY is replaced by the second. offsetY is the
        // thumbnail height and the title's vertical offset.
        offsetY = context.getResources().getDimension(R.dimen.compact_block_renderer_dimen1);

        // Считываем размеры шрифтов
        titleTextSize = context.getResources().getDimension(R.dimen.ellipsized_lines_view_dimen1);
        channelTextSize = context.getResources().getDimension(R.dimen.compact_block_renderer_dimen10);

        // Считываем отступы для текста
        titleMargin = context.getResources().getDimension(R.dimen.compact_block_renderer_dimen6);
        textGap = context.getResources().getDimension(R.dimen.compact_block_renderer_dimen7);

        // Параметры для картинки
        thumbTop = 0;
        // thumbTop is 0, so the thumbnail sits flush with the block top.
        thumbLeftOffset = context.getResources().getDimension(R.dimen.compact_block_renderer_dimen9);

        // Теперь все загружаем!
        loadDrawables(context);
        // initPaints needs the text sizes read above.
        initPaints();
    }

    /**
     * Each cast throws ClassCastException if the resource is not a nine-patch.
     */
    private void loadDrawables(Context context) {
        // Загружаем собственные дрэйблы
        backgroundDrawable3 = (NinePatchDrawable) context.getResources().getDrawable(R.drawable.timeline_block_renderer_drawable2);
        selectedDrawable = (NinePatchDrawable) context.getResources().getDrawable(R.drawable.timeline_block_renderer_drawable1);
        iconDrawable = (NinePatchDrawable) context.getResources().getDrawable(R.drawable.compact_block_renderer_drawable2);

        // Загружаем родительские дрэйблы
        backgroundDrawable = (NinePatchDrawable) context.getResources().getDrawable(R.drawable.compact_block_renderer_drawable1);
        frameDrawable = (NinePatchDrawable) context.getResources().getDrawable(R.drawable.timeline_block_renderer_drawable3);
    }

    /**
     * The paints are static and shared by all instances of this class, and each construction
     * resets them.
     */
    public final void initPaints() {
        // Инициализируем краску заголовка
        titlePaint.setColor(titleColor);
        titlePaint.setTextSize(titleTextSize);
        titlePaint.setAntiAlias(true);

        // Инициализируем номер канала
        channelPaint.setColor(channelColor);
        channelPaint.setTextSize(channelTextSize);
        channelPaint.setAntiAlias(true);
    }

    // Отрисовщики

    private void drawBlock(Canvas c, Channel2 cell, float offset, float scaleX) {
        // Задаем границы блока
        blockRect.top = cell.y;
        // The offset argument is the viewport's left edge, so blocks move with horizontal scroll.
        // For example, x 10, scale 2, thumbLeftOffset 16 and scroll 30 give a left of 6.
        blockRect.left = (cell.x * scaleX) + thumbLeftOffset - offset;
        blockRect.bottom = blockRect.top + cell.height;
        // The width includes contentWidth and is scaled, while the top and height are used
        // unscaled.
        blockRect.right = blockRect.left + ((cell.width + contentWidth) * scaleX);

        // Рисуем блок
        drawSelection(c, cell);

        // Задаем границы для нижнего слоя блока
        if (phoneScreen) {
            // Задаем ректы для иконки
            contentRect.top = blockRect.top + cell.height - headerHeight;
            // On phones the backing starts a scaled cell.width + contentWidth/3 from the left and
            // is an unscaled third of contentWidth wide. It reaches headerHeight + footerMargin
            // tall.
            contentRect.left = blockRect.left + ((cell.width + (contentWidth / 3f)) * scaleX);
            contentRect.bottom = cell.y + cell.height + footerMargin;
            contentRect.right = contentRect.left + (contentWidth / 3f);
        } else {
            // Задаем ректы для иконки
            contentRect.left = blockRect.left + ((cell.width + (3f * contentWidth / 7f)) * scaleX);
            // Elsewhere it starts at cell.width + 3/7 of contentWidth and is one seventh wide. It
            // is headerHeight tall, ending footerMargin below the cell.
            contentRect.bottom = cell.y + cell.height + footerMargin;
            contentRect.top = contentRect.bottom - headerHeight;
            contentRect.right = contentRect.left + (contentWidth * 1f / 7f);
        }

        // Теперь рисуем подложку иконки
        iconDrawable.setBounds(
                (int) contentRect.left,
                (int) contentRect.top,
                (int) contentRect.right,
                (int) contentRect.bottom
        );
        // Рисуем
        iconDrawable.draw(c);
    }

    /**
     * Важный метод для определения смещения картинки и текста
     * в ячейке
     *
     * @param cell канал
     * @return смещение для текста, номера и картинки
     */
    public final float computeContentOffset(Channel2 cell) {
        // Получаем номер канала
        String channelNum = trimChannel(cell.channel.getChannelNum());

        // Определяем длину номера канала плюс отступ
        float numWidth = channelPaint.measureText(channelNum) + textGap;

        // Определяем размер изображения
        float thumbWidth = 0f;
        // A thumbnail that is not cached yet counts as zero width, so the offset changes once it
        // arrives.
        String thumbUrl = getThumbnailUrl(cell);
        if (!TextUtils.isEmpty(thumbUrl)) {
            Bitmap loadedBitmap = getBitmap(thumbUrl);
            if (loadedBitmap != null) {
                // This uses the same height-fitted scale as drawThumbnail, so the centring matches
                // the drawn width.
                float scale = offsetY / loadedBitmap.getHeight(); // Коэффициент масштабирования
                thumbWidth = loadedBitmap.getWidth() * scale; // Получаем новую ширину
            }
        }

        // Складываем все приросты
        float content = numWidth + thumbWidth;
        // When the number and the image fill blockWidth they are left-aligned. Otherwise they are
        // centred after subtracting textGap. For example, 200 - (40 + 60) - 10 gives 90, and half
        // of that is 45. The result is slightly negative when the spare room is less than textGap.
        if (blockWidth <= content) {
            // Нет смысла смещать его
            return 0;
        } else {
            // Вычисляем центр
            return (blockWidth - content - textGap) / 2;
        }
    }

    /**
     * Этот несложный метод отрисовывает фон и обводку.
     *
     * @param c   канва, на которой рисуем
     * @param pk  ячейка, которую рисуем
     */
    public final void drawSelection(Canvas c, Channel2 pk) {
        // Задаем границы фона
        backgroundDrawable3.setBounds(
                (int) blockRect.left,
                (int) blockRect.top,
                (int) blockRect.right,
                (int) blockRect.bottom
        );
        // Рисуем бэкграунд
        backgroundDrawable3.draw(c);

        // Если ячейка выбрана, то рисуем обводку
        if (pk == selectedItem) {
            // The outline uses the full block bounds, with no inset.
            selectedDrawable.setBounds(
                    (int) blockRect.left,
                    (int) blockRect.top,
                    (int) blockRect.right,
                    (int) blockRect.bottom
            );
            selectedDrawable.draw(c);
        }
    }

    /**
     * Отрисовывает картинку и возвращает ширину, которая была
     * отрисована.
     *
     * @param c канвас
     * @param cell обьект канала
     * @param offset смещение от левого края блока
     * @return ширина итоговой картинки
     */
    public final float drawThumbnail(Canvas c, Channel2 cell, float offset) {
        // Получаем изображение
        String thumbUrl = getThumbnailUrl(cell);

        // Проверяем, если нет такового, то и
        // не рисуем!
        if (thumbUrl == null) return 0;

        // Получаем битмап
        Bitmap thumb = getBitmap(thumbUrl);
        // A URL that is not cached yet draws nothing and returns 0.
        if (thumb != null) {
            thumbSrcRect.top = 0;
            thumbSrcRect.left = 0;
            thumbSrcRect.right = thumb.getWidth();
            thumbSrcRect.bottom = thumb.getHeight();

            // Теперь скейлим
            float scale = offsetY / thumb.getHeight(); // Коэффициент масштабирования
            // The height is fitted to offsetY. For example, 120x60 with offsetY 30 becomes 60x30.
            float thumbWidth = thumb.getWidth() * scale; // Получаем новую ширину
            float thumbHeight = thumb.getHeight() * scale; // Получаем новую высоту
            thumbRect.top = blockRect.top + thumbTop;
            // The offset from computeContentOffset shifts the image to centre it together with the
            // number.
            thumbRect.left = blockRect.left + offset;
            thumbRect.bottom = thumbRect.top + thumbHeight;
            thumbRect.right = thumbRect.left + thumbWidth;

            // Рисуем!
            c.drawBitmap(thumb, thumbSrcRect, thumbRect, null);

            // The caller uses this width to place the channel number.
            return thumbWidth;
        } else {
            return 0;
        }
    }

    /**
     * Этот метод отрисовывет тайтл ячейки
     *
     * @param c           канва
     * @param cell        клетка
     * @param timelineWidth масштаб по горизонтали
     * @return ширина отрисованного заголовка
     */
    public final float drawTitle(Canvas c, Channel2 cell, float timelineWidth) {
        // Если заголовок еще не обрезан, обрезаем его
        if (cell.fittedTitle == null) {
            // Проверяем, если вдруг нет текста
            if (cell.channel.getDisplayName() == null) return 0;

            // Считаем, сколько символов помещается
            int count = titleFitter.countFittingChars(
                    titlePaint,
                    cell.channel.getDisplayName(),
                    (cell.width *  timelineWidth) - titleMargin
            );

            // Сохраняем помещающуюся часть заголовка
            cell.fittedTitle = cell.channel.getDisplayName().substring(
                    0,
                    count
            );
        }

        // Считаем ширину текста
        float squeezedTitleWidth = titlePaint.measureText(cell.fittedTitle);

        // Задаем координаты
        float left = (blockWidth - squeezedTitleWidth) / 2;

        // Рисуем заголовок
        c.drawText(cell.fittedTitle,
                blockRect.left + left,
                blockRect.top + offsetY + titlePaint.getTextSize() + titleBaselineOffset,
                titlePaint
        );

        // The width is returned, but drawCell does not use it.
        return squeezedTitleWidth;
    }


    /**
     * Отрисовывает номер канала.
     *
     * @param c    канва
     * @param cell канал
     * @return ширина номера канала
     */
    public final float drawChannelNumber(Canvas c, Channel2 cell, float offset, float outerWidth) {
        // Получаем номер
        String channelNumber = trimChannel(cell.channel.getChannelNum());
        // The number is cut to CHANNEL_MAX_CHARS before measuring, matching computeContentOffset.
        float numberWidth = channelPaint.measureText(channelNumber);

        // Считаем x
        float left = blockRect.left + textGap + outerWidth + offset;

        // Теперь рисуем непосредственно
        c.drawText(channelNumber,
                left,
                cell.y + titlePaint.getTextSize() + titleBaselineOffset,
                channelPaint
        );

        // The measured width is returned, but drawCell does not use it.
        return numberWidth;
    }

    public final String trimChannel(String channel) {
        // A null or empty number becomes "", so measuring and drawing still get a string.
        if (TextUtils.isEmpty(channel)) {
            return "";
        }

        // Проверяем длину
        if (channel.length() > CHANNEL_MAX_CHARS) {
            // For example, "12345" becomes "1234".
            return channel.substring(0, CHANNEL_MAX_CHARS);
        }

        return channel;
    }

    public final String getThumbnailUrl(Channel2 cell) {
        String thumbUrl = null;
        if ((cell.channel.getImageUrls() != null) && (cell.channel.getImageUrls().size() > 0)) {
            thumbUrl = cell.channel.getImageUrls().get(0);
            // Only the first URL is used. The literal text "null" counts as no image.
            if ((thumbUrl != null) && ("null".compareTo(thumbUrl) == 0)) {
                thumbUrl = null;
            }
        }
        if (thumbUrl == null) {
            return null;
        }
        return thumbUrl;
    }

    // Поля

    // Данные для отрисовки
    public Channel2 selectedItem; // Выбранный элемент

    // Размеры
    public float contentWidth; // Ширина блока, который рисуем
    /**
     * Height of the icon backing, together with footerMargin.
     */
    public float headerHeight; // Высота хэдера
    public float footerMargin; // Нижний отступ подложки иконки
    public float titleMargin; // Отступ заголовка от краев ячейки
    public float blockWidth; // Итоговая ширина блока

    public float titleTextSize; // Размер текста заголовка
    public float channelTextSize; // Размер текста канала

    public float titleBaselineOffset; // Отступ текста от вертикали
    public float textGap; // Отступ для номера канала от картинки и отступов

    public float thumbTop; // Отступ для картинки
    public float thumbLeftOffset; // Отступ от границы блока

    // Объекты фона
    public NinePatchDrawable backgroundDrawable3; // Дрэйбл для фона ячейки
    public NinePatchDrawable selectedDrawable; // Дрэйбл для выделенной ячейки
    public NinePatchDrawable iconDrawable; // Иконка бэкграунда

    // Пэйнты для отрисовки текста канала и заголовка
    public final static Paint channelPaint = new Paint(); // Перо для номера канала
    public final static Paint titlePaint = new Paint(); // Перо для отрисовки заголовка передачи

    // Прямоугольники и ректы
    public final static RectF contentRect = new RectF(); // Координаты и размер подложки иконки
    /**
     * Static scratch rects shared by all instances and overwritten on every draw.
     */
    public final static RectF blockRect = new RectF(); // Координаты и размер ячейки для отрисовки
    public final static RectF thumbRect = new RectF(); // Координаты и размер картинки
    public final static Rect thumbSrcRect = new Rect(); // Исходник для картинки

    // Объект, который считает, сколько символов заголовка помещается
    public TextMeasurer titleFitter;

    // Полезные константы
    public final static int channelColor    = Color.argb(255, 128, 128, 128); // Цвет номера канала
    public final static int titleColor      = Color.argb(255, 64, 64, 64); // Цвет заголовка передачи
    /**
     * Channel numbers longer than this are cut from the end.
     */
    public static final int CHANNEL_MAX_CHARS = 4;

    // Считаем, что экран телефонный или нет
    public final boolean phoneScreen;
}
